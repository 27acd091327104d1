/*
 * First login state for a request. It decides whether the request must be sent again over HTTPS.
 * When a "token" parameter is present it always continues. Otherwise, on a non-HTTPS request with
 * "unica.ldap.forceSSLLogin" set to "true", it builds an HTTPS URL on the SSL port with
 * "afcsrd=true" added, stores that URL as the session "targeturl" and as the context target, moves
 * the context to the redirect state and returns. In every other case it continues. The branch with
 * a password and the branch with neither parameter do the same thing.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.manager.security.filter.FilterUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ALSTestCreds extends BaseLoginState {

	public ALSTestCreds(Map<String, Object> params) {
		super("filter.state.testCreds");
		this.params_ = params;
	}

	public void updateState(AffiniumLoginContext ctx)
			throws AffiniumLoginStateException, ConfigurationException,
			AffiniumRequestException {
		HttpServletRequest request = (HttpServletRequest) ctx
				.getContextParam(AffiniumLoginContext.CTX_PARAM_REQUEST);
		String pwd = request.getParameter("j_password");
		String tok = request.getParameter("token");
		String secureLogin = (String) ctx
				.getContextParam("unica.ldap.forceSSLLogin");
		String proto = request.getScheme();
		// A missing setting counts as "false", so there is no forced redirect.
		if (secureLogin == null) {
			secureLogin = "false";
		}

		// A token wins over both other branches and is never redirected, even on plain HTTP.
		if (tok != null) {
			ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
					AffiniumLoginContext.STATUS_CONTINUE);
		} else if (pwd != null) {
			if (!proto.equalsIgnoreCase("https")
					&& secureLogin.equalsIgnoreCase("true")) {
				String url = FilterUtils.getFullRequestURL(request);
				String port = Integer.toString(request.getServerPort());
				String httpsPort = (String) ctx.getContextParam("unica.ldap.webappSSLPort");

				String newUrl = url.startsWith("http") ? url.replaceFirst(
						"http", "https") : url.replaceFirst("HTTP", "https");
				newUrl = newUrl.replaceFirst(port, httpsPort);
				String srdQS = "afcsrd=true";
				newUrl = FilterUtils.addQueryString(newUrl, srdQS);

				String nextStateStr = "filter.state.redirectToHttpsUrl";
				// The session "targeturl" and the context target URL are set to the same redirect
				// URL.
				request.getSession().setAttribute("targeturl", newUrl);

				ctx.setCurrentState(nextStateStr);
				ctx.setContextParam(
						AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
						AffiniumLoginContext.STATUS_RETURN);
				ctx.setContextParam(
						AffiniumLoginContext.CTX_PARAM_TARGET_URL, newUrl);

			} else {
				ctx
						.setContextParam(
								AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
								AffiniumLoginContext.STATUS_CONTINUE);
			}
		} else {
			if (!proto.equalsIgnoreCase("https")
					&& secureLogin.equalsIgnoreCase("true")) {
				String url = FilterUtils.getFullRequestURL(request);
				String port = Integer.toString(request.getServerPort());
				String httpsPort = (String) ctx.getContextParam("unica.ldap.webappSSLPort");
				String newUrl = url.startsWith("http") ? url.replaceFirst(
						"http", "https") : url.replaceFirst("HTTP", "https");
				newUrl = newUrl.replaceFirst(port, httpsPort);
				String srdQS = "afcsrd=true";
				newUrl = FilterUtils.addQueryString(newUrl, srdQS);

				String nextStateStr = "filter.state.redirectToHttpsUrl";
				ctx.setCurrentState(nextStateStr);
				request.getSession().setAttribute("targeturl", newUrl);
				ctx.setContextParam(
						AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
						AffiniumLoginContext.STATUS_RETURN);
				ctx.setContextParam(
						AffiniumLoginContext.CTX_PARAM_TARGET_URL, newUrl);

			} else {
				ctx
						.setContextParam(
								AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
								AffiniumLoginContext.STATUS_CONTINUE);
			}
		}
	}
}
