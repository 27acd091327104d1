/*
 * Shows the audit report page: GET and POST both forward to the audit report JSP after logging the
 * user's name.
 */
package com.galrotor.manager.audit.web;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuditReportsServlet extends HttpServlet {

	private static final long serialVersionUID = -2304101561669984409L;
	private static final Logger LOG = Logger.getLogger(AuditReportsServlet.class);

	/**
	 * A path with a leading slash is resolved against the web application root by
	 * getRequestDispatcher.
	 */
	private static final String AUDIT_MAIN_JSP = "/jsp/audits/AuditReport.jsp";


	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The user is fetched only for the trace message; the forward does not depend on it.
		AffiniumUser usr = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		LOG.trace("Audit report request received from user "+usr.getUserName());
		req.getRequestDispatcher(AUDIT_MAIN_JSP).forward(req, resp);
	}

}
