package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.afc.security.AffiniumApplication;
import com.galrotor.manager.security.filter.FilterUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ALSAuthPassed extends BaseLoginState {

	public ALSAuthPassed(Map<String, Object> params) {
		super("filter.state.authenticationPassed");
	}

	public void updateState(AffiniumLoginContext ctx)
			throws AffiniumLoginStateException, ConfigurationException,
			AffiniumRequestException {

		HttpServletRequest request = (HttpServletRequest) ctx
				.getContextParam(AffiniumLoginContext.CTX_PARAM_REQUEST);
		String requestUrl = FilterUtils.getFullRequestURL(request);;
		String fullUrl = "";
		// afcsrd in the request URL marks the redirect made for a secure
		// login; once authenticated, send the user back to the plain url.
		if (requestUrl.indexOf("afcsrd") >= 0) {
			// switch back to http on the configured web application port
			String httpPort = (String) ctx.getContextParam("unica.ldap.webappPort");

			String newUrl = requestUrl.replaceFirst("https", "http");
			String port = Integer.toString(request.getServerPort());
			newUrl = newUrl.replaceFirst(port, httpPort);
			if (newUrl.indexOf("?afcsrd=true") != -1) {
				newUrl = newUrl.replaceFirst("afcsrd=true&*", "");
			} else {
				newUrl = newUrl.replaceFirst("&afcsrd=true", "");
			}

			// the target is the suite sign-on url for the url without
			// "afcsrd=true", computed through an Affinium Application object.
			String appSeed = (String) request
					.getAttribute("hostApplication");
			AffiniumApplication affApp = new AffiniumApplication(appSeed);
			String usr = (String) ctx
					.getContextParam(AffiniumLoginContext.CTX_PARAM_PRINCIPAL);

			try {
				String asmUrl = FilterUtils.getAsmApiURL();
				fullUrl = affApp.getSuiteSignOnUrl(usr, asmUrl, appSeed,
						appSeed, newUrl);
			} catch (AfcSecurityException ase) {
				throw new AffiniumLoginStateException(
						FrameworkErrorCodeEnum.SECURITY_AUTH_STATE_UPDATE_ERROR, ase);
			}

			String nextStateStr = "filter.state.redirectToHttpsUrl";
			request.getSession().setAttribute("targeturl", newUrl);

			ctx.setCurrentState(nextStateStr);
			ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
					AffiniumLoginContext.STATUS_RETURN);
			ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_TARGET_URL,
					fullUrl);

		} else {
			ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
					AffiniumLoginContext.STATUS_CONTINUE);
		}
	}

}
