/*
 * Login state registered under the expired-credentials name; its updateState changes nothing, so
 * the context's status, target and current state stay as they were.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;

import java.util.Map;

public class ALSCredsExpired extends BaseLoginState {

	public ALSCredsExpired(Map<String, Object> parms) {
		super("filter.state.credsExpired");
	}

	public void updateState(AffiniumLoginContext ctx)
			throws AffiniumLoginStateException, ConfigurationException,
			AffiniumRequestException {
	}

}
