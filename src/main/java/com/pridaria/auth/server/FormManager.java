/*
 * Servlet that sends each request to one of a fixed set of form handlers, chosen by the request's
 * "formName" parameter. The handler objects are built once in init and reused for every request.
 * Before dispatch, doPost settles the request encoding and the response content type. After
 * dispatch, it maps failures onto the IOException and ServletException types the container
 * expects. A form error for a missing session user invalidates the session and redirects to the
 * login page instead of failing.
 */
package com.pridaria.auth.server;

import com.galrotor.afc.exceptions.BaseCheckedException;
import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.AMSFormException;
import com.pridaria.auth.forms.ProcessApps;
import com.pridaria.auth.forms.ProcessBase;
import com.pridaria.auth.forms.ProcessConfig;
import com.pridaria.auth.forms.ProcessDBAccess;
import com.pridaria.auth.forms.ProcessDataFiltering;
import com.pridaria.auth.forms.ProcessExtensions;
import com.pridaria.auth.forms.ProcessGroups;
import com.pridaria.auth.forms.ProcessReports;
import com.pridaria.auth.forms.ProcessUsers;
import com.galrotor.manager.web.auth.util.InitConfig;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FormManager extends HttpServlet
{
	private static AMConfig amConfig = AMConfigFactory.getInstance();
	private static final long serialVersionUID = 7L;
	private static Logger logger = Logger.getLogger(FormManager.class.getName());

	/**
	 * Filled once in init and only read afterwards; keys must match the formName parameter
	 * exactly, including case.
	 */
	private HashMap _requestHandlersMap = null;

	public void init() throws ServletException
	{
		try
		{
			logger.trace("Starting the FormManager");
			
			// instantiates all handlers and places them in Maps
			// for easy lookup based on the form name
			_requestHandlersMap = new HashMap();
			_requestHandlersMap.put("Users", new ProcessUsers());
			_requestHandlersMap.put("Groups", new ProcessGroups());
			_requestHandlersMap.put("Apps", new ProcessApps());
			_requestHandlersMap.put("DBAccess", new ProcessDBAccess());
			_requestHandlersMap.put("Reports", new ProcessReports());
			_requestHandlersMap.put("ConfigManager", new ProcessConfig());
			_requestHandlersMap.put("DataFiltering", new ProcessDataFiltering());
			_requestHandlersMap.put("DataFiltering", new ProcessDataFiltering());
			_requestHandlersMap.put("Extensions", new ProcessExtensions());
	
			logger.debug("FormManager initialized");
		}
		catch(Exception e)
		{
			throw new ServletException(e);
		}
    }

	/**
	 * @param request   - HttpServletRequest  
	 * @param response  - HttpServletResponse
	 * GET requests are handled the same way as POST requests
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		logger.trace("Entering doGet(request, response)...");
		// GET requests take the same path, so the form name may also come from the query string.
		doPost(request, response);
	}

	// POST method to the servlet	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		logger.trace("Enteringt doPost(request, response)...");
		
		try
		{
			// determine the encoding setting used for reading the POST stream
			String encoding = request.getCharacterEncoding();
			// The configured charset is applied only when the client sent none. It is set before
			// getParameter reads the body, because the encoding must be set before parameters are
			// parsed.
			if((encoding == null) || (encoding.length() == 0))
			{
				encoding = amConfig.getCharsetEncoding();
				request.setCharacterEncoding(encoding);
			}

			// The response always declares the configured charset, even when the request used a
			// different one.
			response.setContentType("text/html; charset="+amConfig.getCharsetEncoding());
			
			InitConfig.initApiUrlServerPort(request);
			
			String requestStr	= request.getParameter("formName");

			request.getSession().getId();
			request.getRemoteAddr();
			// A missing formName parameter gives a null key, which finds no handler and leads into
			// the error branch below.
			ProcessBase action	= (ProcessBase)_requestHandlersMap.get(requestStr);
			
			if(action == null)
			{
				// The unknown form name goes through the script filter before it is echoed in the
				// exception message.
				String requestStrFiltered = AffiniumHelper.filterMaliciousScript(requestStr);
				throw new Exception("Server doesn't understand request:" + requestStrFiltered);
			}
			else
			{
				action.process(request, response);
			}
		} catch (AMSFormException afe) {
			// A missing session user invalidates the session and redirects to the login page; any
			// other form error is passed on to the container.
			if (afe.getErrorCodeEnum().equals(AMSExceptionEnum.NO_USER_IN_SESSION)) {
				request.getSession().invalidate();
				String redirectURL = "../jsp/index.jsp";
				response.sendRedirect("../jsp/index.jsp");
			} else {
				throw new ServletException(afe.getMessage(), afe);
			}
		} catch (BaseCheckedException bce) {
			// A wrapped IOException or ServletException is rethrown as is, so the container sees
			// the original type. Any other cause is wrapped in a ServletException.
			Throwable cause = bce.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			if (cause instanceof ServletException)
				throw (ServletException) cause;
			throw new ServletException(bce.getMessage(), bce);
		} catch (BaseUncheckedException bue) {
			Throwable cause = bue.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			if (cause instanceof ServletException)
				throw (ServletException) cause;
			throw new ServletException(bue.getMessage(), bue);
		} catch (IOException ioe) {
			// These are already the servlet's declared exception types, so they pass through
			// unwrapped instead of reaching the general catch below.
			throw ioe;
		} catch (ServletException se) {
			throw se;
		} catch (Exception e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	public void destroy(){
		logger.trace("FormManager destroyed");
	}
}
