/*
 * Runs the login state machine for one request. It holds a parameter map shared with five named
 * state objects, a registry of those states, and the current state. initContext must be called
 * first: it picks the starting state from the "afcsrd" parameter and the session's "auth-n" flag,
 * then stores the request and response in the map. updateState hands control to the current state.
 * That state writes the status, either continue or return, and may switch to another state and set
 * a target URL, which the caller reads back through getContextParam.
 */
package com.galrotor.afc.security.filter.securelogin;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AffiniumLoginContext {

	public static final String CTX_PARAM_REQUEST = "unica.afc.security.ctx.request";
	public static final String CTX_PARAM_RESPONSE = "unica.afc.security.ctx.response";
	public static final String CTX_PARAM_UPDATE_STATUS = "unica.afc.security.ctx.updStatus";
	public static final String CTX_PARAM_TARGET_URL = "unica.afc.security.ctx.targetUrl";
	public static final String CTX_PARAM_PRINCIPAL = "unica.afc.security.ctx.principal";
	public static final String CTX_PARAM_ERR_MSG = "unica.afc.security.ctx.errorMsg";
	public static final String STATUS_CONTINUE = "unica.afc.security.ctx.status.continue";
	public static final String STATUS_RETURN = "unica.afc.security.ctx.status.return";

	/**
	 * The same map is handed to every state when it is built and is returned by
	 * getAllContextParams, so a write made through any of them is seen by all.
	 */
	private Map<String, Object> params_;
	private Map<String, BaseLoginState> states_;
	/**
	 * Stays null until initContext or setCurrentState assigns it.
	 */
	AffiniumLoginState currentState_;

	public AffiniumLoginContext() {
		params_ = new HashMap<String, Object>();
		initStates();
	}

	/**
	 * A non-null map passed in is used as it is, not copied, so the caller and this context share
	 * its entries.
	 */
	public AffiniumLoginContext(HashMap<String, Object> opt) {
		if (opt != null) {
			params_ = opt;
		} else {
			params_ = new HashMap<String, Object>();
		}

		// States are built after params_ is set, so that each state receives this context's map.
		initStates();
	}

	public void initContext(HttpServletRequest request,
			HttpServletResponse response) throws AffiniumLoginStateException {

		String srd = request.getParameter("afcsrd");
		String authN_tok = (String) request.getSession()
				.getAttribute("auth-n");
		request.getParameter("token");

		String stateStr = null;

		// "afcsrd=true" marks a request coming back from the HTTPS redirect; it goes back to
		// testCreds even when the session is already authenticated.
		if (srd != null && srd.equals("true")) {
			stateStr = "filter.state.testCreds";
		} else if (authN_tok != null && authN_tok.equals("true")) {
			stateStr = "filter.state.checkAuthInSession";
		} else {
			stateStr = "filter.state.testCreds";
		}

		// getState returns null only for a name that is not registered, and this check turns that
		// case into a typed exception.
		currentState_ = getState(stateStr);
		if (currentState_ == null) {
			throw new AffiniumLoginStateException(
					FrameworkErrorCodeEnum.SECURITY_UNINIT_AUTH_STATE,
					new Object[] { stateStr });
		}
		// A later call overwrites the request and response stored by an earlier one.
		params_.put(CTX_PARAM_REQUEST, request);
		params_.put(CTX_PARAM_RESPONSE, response);

		return;
	}

	public void setCurrentState(String stateStr)
			throws AffiniumLoginStateException {
		// An unknown name throws and leaves the current state unchanged.
		if (!states_.containsKey(stateStr)) {
			throw new AffiniumLoginStateException(
					FrameworkErrorCodeEnum.SECURITY_INVALID_AUTH_STATE,
					new Object[] { stateStr });
		}
		currentState_ = states_.get(stateStr);
	}

	public AffiniumLoginState getCurrentState() {
		return currentState_;
	}

	public void updateState() throws AffiniumLoginStateException,
			ConfigurationException, AffiniumRequestException {
		AffiniumLoginState cs = getCurrentState();
		// Throws NullPointerException if neither initContext nor setCurrentState has set a state
		// yet.
		cs.updateState(this);
	}

	public AffiniumLoginState getState(String stateStr) {
		return (AffiniumLoginState) states_.get(stateStr);
	}

	private void initStates() {
		states_ = new HashMap<String, BaseLoginState>();
		states_.put("filter.state.testCreds", new ALSTestCreds(params_));
		states_.put("filter.state.redirectToHttpsUrl", new ALSHttpsRedirect(
				params_));
		states_.put("filter.state.checkAuthInSession", new ALSAuthInSession(
				params_));
		states_.put("filter.state.authenticationPassed", new ALSAuthPassed(
				params_));
		states_.put("filter.state.credsExpired", new ALSCredsExpired(params_));
	}

	public Object getContextParam(String key) {
		return params_.get(key);
	}

	public void setContextParam(String key, Object val) {
		params_.put(key, val);
	}

	public Map<String, Object> getAllContextParams() {
		return params_;
	}

	/**
	 * Entries in p replace existing values under the same keys, including the request, response
	 * and status keys.
	 */
	public void putContextParams(Map<String, Object> p) {
		params_.putAll(p);
	}
}
