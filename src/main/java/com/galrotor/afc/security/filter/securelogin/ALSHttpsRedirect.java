/*
 * Login state that a redirect moves the context into. Updating it only sets the status to continue
 * and leaves the target URL and current state as they are.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;

import java.util.Map;

public class ALSHttpsRedirect extends BaseLoginState {

	public ALSHttpsRedirect(Map<String, Object> params) {
		super("filter.state.redirectToHttpsUrl");
	}

	public void updateState(AffiniumLoginContext ctx)
			throws AffiniumLoginStateException, ConfigurationException,
			AffiniumRequestException {
		ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
				AffiniumLoginContext.STATUS_CONTINUE);
	}
}
