/*
 * Base class for request handlers: process() checks the Referer header, runs the overridable role
 * check, reads the session token and then calls one of the _process*Request hooks, chosen by the
 * "request" parameter. Each hook here only writes a trace line, so subclasses override the hooks
 * they need or replace process() entirely. prependForwardURL builds the forward paths, and
 * subclasses call it from their own static initializers as well.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.common.UIAccessFactory;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.web.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.URLReWrite;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ProcessBase 
{
	private static Logger logger = Logger.getLogger(ProcessBase.class.getName());
	
	public static final String PARM_REQUEST = "request";
	public static final String SAVE         = "save";
	public static final String DELETE       = "delete";
	public static final String LOAD         = "load";
	public static final String EDIT         = "edit";
	public static final String REFRESH      = "refresh";
	public static final String NEW	        = "new";
	public static final String SUBMIT       = "submit";
	public static final String CANCEL       = "cancel";
	public static final String TREE         = "tree";
	public static final String VALID_TOKEN   = "valid_token";

	/**
	 * These are built once, when the class initializes, so they keep the subdirectory that was
	 * configured at that moment.
	 */
	public static final String URL_NO_PERMISSIONS = prependForwardURL("/jsp/noPermissionPage.jsp");
	public static final String URL_ERROR_PAGE     = prependForwardURL("/jsp/error500Page.jsp");
	
	/**
	 * Set on every process() call from the session attribute "valid_token" (the same text as
	 * VALID_TOKEN), and written back to the session before a cancel is handled.
	 */
	protected String tokenId = null;
	
	/**
	 * Prepends the subdir of the application to the URL that is being forwarded to.
	 */
	public static String prependForwardURL(String originalURL) {
		// Example: a configured subdir "/mgr" turns "/jsp/x.jsp" into "/mgr/jsp/x.jsp"; a null or
		// blank subdir returns the URL unchanged.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase.prependForwardURL(" + originalURL + ")...");
		}
		try {
			String appSubdir = Configuration.getAppSubdir();
			if( (appSubdir == null) || (appSubdir.trim().length() == 0) ) {
				return originalURL;
			} else {
				return appSubdir + originalURL;
			}
			
		} catch(Exception e) {
			logger.error( e );
			return originalURL;
		}
	}
	
	public void process(HttpServletRequest request,
                        HttpServletResponse response)
		throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase.process(request, response)...");
		}
		
		//Validating the referer value in the request header in all cases.
        //IF there is problem in validating the referer, we need to send to no permissions page
		logger.debug("Validating the referer value in the request header..."); 
    	// The Referer check runs before the role check and before any hook; a rejected request is
    	// forwarded to the no-permissions page and goes no further.
    	if (!UIUtil.isValidReferer(request)) {
		logger.error("Valid referer not found in the request header...forwarding to the 500 error page.");
		request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
		return;
    	}
    	
		if (logger.isTraceEnabled()) {
			logger.trace("Validating user role and permissions for authorization...");
		}	

		// process() only returns on false, so an override that returns false must already have
		// forwarded or written the response itself.
		boolean validateUserRolesAndPermissions = validateUserRolesAndPermissions(request,response);
		if(!validateUserRolesAndPermissions) { //Return back as the validation would have forwarded to the respective JSP
			return;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Validated that the logged in user is authorized user...");
		}		
		
		logger.debug("Now setting the generated token in the user session...");
		FormLogin.getLoggedInUser(request).getUserId();
		 long appId = ApplicationEnum.Manager.getAppId();
		tokenId=(String)request.getSession().getAttribute("valid_token");
		
		String reqType = request.getParameter(PARM_REQUEST);
		if(logger.isDebugEnabled()) {
			logger.debug("reqType: " + reqType);
		}
		// A missing, empty or unrecognized request type is handled as "new"; only "new" and "save"
		// match in any letter case, so "Load" falls through to the final else.
		if (reqType == null || reqType.length() == 0 || reqType.equalsIgnoreCase(NEW)) {
			_processNewRequest(request, response);
		} else if ( SAVE.equalsIgnoreCase(reqType) ) {	
			_processSaveRequest(request, response);
		} else if ( DELETE.equals(reqType) ) {
			_processDeleteRequest(request, response);
		} else if ( LOAD.equals(reqType) ) {
			_processLoadRequest(request, response);
		} else if ( EDIT.equals(reqType) ) {
			_processEditRequest(request, response);
		} else if ( SUBMIT.equals(reqType) ) {
			_processSubmitRequest(request, response);
		} else if ( CANCEL.equals(reqType) ) {
			//we also pass this token back
			request.getSession().setAttribute("valid_token",tokenId);
			_processCancelRequest(request, response);
		} else if ( TREE.equals(reqType) ) {
			_processTreeRequest(request, response);
		} else {
			_processNewRequest(request, response);
		}		
	}

	protected void _processNewRequest(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processNewRequest(request, response)...");
		}		
	}
	
	protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processSaveRequest(request, response)...");
		}		
	}
	
	protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processDeleteRequest(request, response)...");
		}
	}	
	
	protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processEditRequest(request, response)...");
		}		
	}
	
	protected void _processRefreshRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processRefreshRequest(request, response)...");
		}		
	}
	
	protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processLoadRequest(request, response)...");
		}		
	}
	
	protected void _processSubmitRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processSubmitRequest(request, response)...");
		}		
	}

	protected void _processCancelRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processCancelRequest(request, response)...");
		}		
	}
	
	protected void _processTreeRequest(HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase._processTreeRequest(request, response)...");
		}		
	}

	protected IUIAccess getUIAccess() throws Exception
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase.getUIAccess()...");
		}		
		// Each call builds a new IUIAccess from the configured API URL and application id; nothing
		// is cached here.
		return(UIAccessFactory.newInstance(Configuration.getApiUrl(),Configuration.getAppId()));
	} // getUIAccess()
	
	protected HashMap getParameters(HttpServletRequest request)
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase.getParameters(request)...");
		}		
		// Holds one value per parameter name; getParameter returns only the first value of a
		// multi-valued parameter.
		HashMap result = new HashMap ();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements())
		{
			String name = (String) e.nextElement();
			result.put(name, request.getParameter(name));
		}
		return result;
	}

	protected boolean validateUserRolesAndPermissions(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessBase.validateUserRolesAndPermissions(request,response)...");
		}
		// Lets every request through; subclasses narrow this by overriding it.
		return true;
	}
}
