/*
 * Sends the browser toward the identity provider by forwarding the current request to a fixed JSP
 * inside the application. getInstance hands out one lazily created, shared instance.
 */
package com.galrotor.manager.security.oidc;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class OpenIDWebAuthentication {

	public static final String PROP_SAML_REQUEST = "SAMLRequest";

	public static final String PROP_IDP_URL = "IdPURL";

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger
			.getLogger(OpenIDWebAuthentication.class);

	public static final OpenIDWebAuthentication getInstance() 
	{
		// Doing both the null check and the creation under the class lock means concurrent first
		// calls still produce a single instance.
		synchronized (OpenIDWebAuthentication.class) 
		{
			if (instance == null) 
				instance = new OpenIDWebAuthentication();

			return instance;
		}
	}

	private static OpenIDWebAuthentication instance = null;

	/**
	 * A path that starts with a slash is resolved from the web application's context root.
	 */
	private static final String IDP_DISPATCHER_URI = "/jsp/idp_openid_poster.jsp";

	public void redirectUser(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		if (logger.isDebugEnabled()) {
			logger.debug(
					"Entry: OpenIDWebAuthentication.redirectUser(HttpServletRequest, HttpServletResponse)***********************>");
		}

		logger.debug("Entry: OpenIDWebAuthentication.trying to get the dispatcher object"
				+ httpRequest.getContextPath());
		RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(IDP_DISPATCHER_URI);
		logger.debug("Entry: OpenIDWebAuthentication.Got get the dispatcher object" + dispatcher);

		// Forward failures are only logged, so the caller carries on as if the forward happened; a
		// forward also throws if the response has already been committed.
		try {
			dispatcher.forward(httpRequest, httpResponse);
		} catch (ServletException e) {
			logger.error("ServletException while forwarding the request" + e.getMessage());

		} catch (IOException e) {
			logger.error("Exception while forwarding the request" + e.getMessage());

		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exit: OpenIDWebAuthentication.redirectUser(HttpServletRequest, HttpServletResponse)");
		}

	}

}
