/*
 * Base class for request handlers: process reads the "request" parameter and calls one hook method
 * per request kind. Each hook here only writes a trace line, so a subclass overrides the hooks it
 * serves, and any hook it leaves alone sends no response. The static prependForwardURL adds the
 * configured application subdirectory in front of forward targets and can run while a subclass
 * loads, as in constants built from it. getUIAccess and getParameters give subclasses the back-end
 * access object and a flat map of the request parameters.
 */
package com.pridaria.auth.forms;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.common.UIAccessFactory;
import com.pridaria.auth.util.Configuration;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ProcessBase {
    private static Logger	logger = Logger.getLogger(ProcessBase.class.getName());

    // -----------------------------------------------------
    // The name of the parameter ("request") passed to a
    // Process object and its possible values. Each value
    // selects the matching _process...Request() method,
    // e.g. "load" calls _processLoadRequest().
    // -----------------------------------------------------
    public static final String PARM_REQUEST = "request";

	/**
	 * These values are compared against the request parameter in process; see there for which
	 * comparisons ignore case.
	 */
	public static final String SAVE		= "save";
	public static final String DELETE	= "delete";
	public static final String LOAD		= "load";
	public static final String EDIT		= "edit";
	public static final String REFRESH	= "refresh";
	public static final String NEW		= "new";
	public static final String SUBMIT	= "submit";
	public static final String CANCEL	= "cancel";
	public static final String TREE		= "tree";

	
	/**
	 * This method prepends the app subdirectory to the specified URL. Call this method
	 * to get the URL before forwarding from webapp to jsp.
	 *
	 *@param	originalURL    url (will be returned unchanged if no subdirectory is set or an error is encountered in this method) minus the prepended text
	 *@return the complete URL
	 */
	public static String prependForwardURL (String originalURL)
	{
		logger.trace("Entering ProcessBase.prependForwardURL("+originalURL+")...");
		
		String url =  originalURL; 
		// Any exception raised while reading the configuration is logged and the unchanged URL is
		// returned, because url is reassigned only after the lookup succeeds.
		try {
			String appSubdir =  Configuration.getAppSubdir();

			// A null or whitespace-only subdirectory returns the input as it is. Otherwise the two
			// are joined by plain concatenation, so subdirectory "/app" and "/jsp/x.jsp" give
			// "/app/jsp/x.jsp", and no slash is added or removed between them.
			if (appSubdir == null || appSubdir.trim().length() ==0) return originalURL;
			url = appSubdir + originalURL;
		}catch (Exception e) {
			logger.error(e);
		}
		return url;
	}

	// ----------------------------------------------------------------------------
	public void process(	javax.servlet.http.HttpServletRequest request, 
	 										javax.servlet.http.HttpServletResponse response)
					throws Exception {
	    logger.trace("Entering ProcessBase.process(request, response)...");

		String reqType = request.getParameter(PARM_REQUEST);
		// A missing or empty parameter, or "new" in any letter case, shows the page afresh.
		if (reqType == null || reqType.length() == 0 || reqType.equalsIgnoreCase(NEW)) {
			// Display the page...
			this._processNewRequest(request, response);
		}
		else if (reqType.equalsIgnoreCase(SAVE)) {
			this._processSaveRequest(request, response);
		}
		else if (reqType.equals(DELETE)) {
			// Only new and save are matched ignoring case. Delete, load, edit, submit, cancel and
			// tree must be lowercase, and any other value, such as "Load", reaches the final
			// branch and is handled as a new request.
			this._processDeleteRequest(request, response);
		}
		else if (reqType.equals(LOAD)) {
			this._processLoadRequest(request, response);
		}
		else if (reqType.equals(EDIT)) {
			this._processEditRequest(request, response);
		}
		else if (reqType.equals(SUBMIT)) {
			this._processSubmitRequest(request, response);
		}
		else if (reqType.equals(CANCEL)) {
			this._processCancelRequest(request, response);
		}
		else if (reqType.equals(TREE)) {
			this._processTreeRequest(request, response);
		}
		else {
			// Display the page...
			this._processNewRequest(request, response);
		}
	} // end process()

	// ----------------------------------------------------------------------------
	protected void _processNewRequest(	HttpServletRequest request, 
																			HttpServletResponse response)
	 				throws Exception {
	    // Every hook in this class is an empty default that only traces, so a request kind whose
	    // hook a subclass does not override leaves the response untouched.
	    logger.trace("Entering ProcessBase._processNewRequest(request, response)...");
	
	} // end _processNewRequest()

	// ----------------------------------------------------------------------------
	protected void _processSaveRequest(	HttpServletRequest request, 
																				HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processSaveRequest(request, response)...");
	
	} // end _processSaveRequest()

	// ----------------------------------------------------------------------------
	protected void _processDeleteRequest(	HttpServletRequest request, 
																				HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processDeleteRequest(request, response)...");
	
	} // end _processDeleteRequest()
	
	// ----------------------------------------------------------------------------
	protected void _processEditRequest(	HttpServletRequest request, 
																			HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processEditRequest(request, response)...");
	
	} // end _processEditRequest()
	
	// ----------------------------------------------------------------------------
	protected void _processRefreshRequest(	HttpServletRequest request, 
																					HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processRefreshRequest(request, response)...");
	
	} // end _processRefreshRequest()
	
	// ----------------------------------------------------------------------------
	protected void _processLoadRequest(	HttpServletRequest request, 
																			HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processLoadRequest(request, response)...");
	
	} // end _processLoadRequest()
	
	// ----------------------------------------------------------------------------
	protected void _processSubmitRequest(	HttpServletRequest request, 
																				HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processSubmitRequest(request, response)...");
	
	} // end _processSubmitRequest()


	// ----------------------------------------------------------------------------
	protected void _processCancelRequest(	HttpServletRequest request, 
																				HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processCancelRequest(request, response)...");
	
	} // end _processCancelRequest()


	// ----------------------------------------------------------------------------
	protected void _processTreeRequest(	HttpServletRequest request, 
																			HttpServletResponse response)
	 				throws Exception {
	    logger.trace("Entering ProcessBase._processTreeRequest(request, response)...");
	
	} // end _processTreeRequest()


  // ----------------------------------------------------------------------------
  protected IUIAccess getUIAccess() throws Exception {
	    logger.trace("Entering ProcessBase.getUIAccess()...");
	 
  	// Subclass steps call this each time they need back-end access; it passes the configured API
  	// URL and application ID to UIAccessFactory.newInstance. Any exception propagates to the
  	// caller.
  	return UIAccessFactory.newInstance(Configuration.getApiUrl(), Configuration.getAppId());
  } // getUIAccess
  
  // ----------------------------------------------------------------------------
  protected HashMap getParameters(HttpServletRequest request) {
	    logger.trace("Entering ProcessBase.getParameters(request)...");

	  	// Keeps one string per parameter name, because getParameter gives the first value of a
	  	// repeated parameter, so ?g=1&g=2 maps g to "1". With no parameters the map is empty,
	  	// never null.
	  	HashMap result = new HashMap();
  		
  		Enumeration e = request.getParameterNames();
  		while (e.hasMoreElements()) {
  			String name = (String)e.nextElement();
  			result.put(name, request.getParameter(name));
  		}
  		
  		return result;
  } // getParameters
} // end class ProcessBase
