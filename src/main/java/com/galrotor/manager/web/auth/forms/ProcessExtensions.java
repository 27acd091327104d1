package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.web.auth.util.URLReWrite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Forwards every request straight to the extensions page, skipping the base class's Referer check,
 * role check and request-type dispatch.
 */
public class ProcessExtensions extends ProcessBase
{
	   private static Logger logger = Logger.getLogger(ProcessExtensions.class.getName());

	private static final String EXTENSIONS = prependForwardURL("/jsp/extensions.jsp");

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws AMSCheckedException, Exception
	{
		// The message string is built on every call, whatever the log level.
		logger.debug("ProcessExtensions: dispatching to '" + EXTENSIONS + "'");
		request.getRequestDispatcher(URLReWrite.encode(response, EXTENSIONS)).forward(request,response);
	}
}
