/*
 * Servlet that prepares the SPSS sign-on page for the user authenticated on the current request.
 * It builds sign-on data for that user, joins the configured DM url with an optional tab path,
 * stores both as request attributes and forwards to the sign-on JSP. If either step throws
 * SPSSConfigurationException, it forwards to the error JSP with the exception instead.
 */
package com.galrotor.spss.server.adapter.web;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.spss.client.api.SPSSClientAPIImpl;
import com.galrotor.spss.client.exception.SPSSConfigurationException;
import com.galrotor.spss.client.util.SPSSClientUtils;
import com.galrotor.spss.server.adapter.data.SignOnData;
import com.galrotor.spss.server.adapter.util.SPSSSignOnHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SPSSSignOn extends HttpServlet{
	private static final long serialVersionUID = 1351597028463077825L;
	
	private static final String SPSS_SIGN_ON_JSP = "/jsp/spss/spss_sign_on.jsp";
	private static final String ERROR_JSP = "/jsp/spss/spss_error.jsp";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET and POST are handled the same way, so the page works from a plain link or a form
		// post.
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		/** 
		 * Look up the AffiniumUser authenticated for this request.
		 */
		AffiniumUser usr = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

		SignOnData ssoData = null;
		try {
			LOG.info("Initializing SPSSSignOn...");
			
			SPSSSignOnHelper ssoHelper = new SPSSSignOnHelper();
			ssoData = ssoHelper.getSignOnData(usr);
			
			// The forwarded JSP reads this attribute and SPSS_DM_URL by these names.
			req.setAttribute("signOnData", ssoData);
			/** DM Url built from the configured DM url and the requested tab url. */
			req.setAttribute("SPSS_DM_URL", getDMUrl(req.getParameter(SPSSClientUtils.SPSS_TAB_URL)));
			
		} catch (SPSSConfigurationException ex) {
			LOG.error("Error processing SPSS Server reuqest ", ex);
			// Exposes the exception to the error page under this attribute name.
			req.setAttribute("spssServerException", ex);
			req.getRequestDispatcher(ERROR_JSP).forward(req, resp);
			// Returning here keeps the request from also being forwarded to the sign-on page
			// below.
			return;
		}
		
		// Reached only when both the sign-on data and the DM url were built without a
		// configuration error.
		req.getRequestDispatcher(SPSS_SIGN_ON_JSP).forward(req, resp);
		
	}
	
	private String getDMUrl(String param) throws SPSSConfigurationException {

		String spssConfigDMUrl = SPSSClientAPIImpl.getInstance().getSPSSDMUrl();
		
		// A null or empty tab path yields the configured url unchanged; otherwise one slash
		// separates them, e.g. base "a/dm" with "tab" gives "a/dm/tab" and base "a/dm/" gives the
		// same.
		if(param != null && param.length() > 0) {
			if(spssConfigDMUrl.endsWith("/"))
				return spssConfigDMUrl + param;
			else return spssConfigDMUrl + "/" + param;
		}else {
			return spssConfigDMUrl;
		}
	}
	

	
	private static final Logger LOG = Logger.getLogger(SPSSSignOn.class);
}
