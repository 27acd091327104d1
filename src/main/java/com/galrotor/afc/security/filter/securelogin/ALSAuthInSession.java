/*
 * Login state for a session already marked authenticated. Its updateState does no checking of its
 * own: it only sets the context's update status to continue and leaves the current state
 * unchanged.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;

import java.util.Map;

public class ALSAuthInSession extends BaseLoginState {

	public ALSAuthInSession(Map<String, Object> params) {
		super("filter.state.checkAuthInSession");
		this.params_ = params;
	}

	public void updateState(AffiniumLoginContext ctx)
			throws AffiniumLoginStateException, ConfigurationException,
			AffiniumRequestException {
		ctx.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS,
				AffiniumLoginContext.STATUS_CONTINUE);
	}

}
