/*
 * Gives login modules the HTTP request, response and login context it was built with. handle fills
 * each AffiniumServletCallback with the same three objects and rejects any other callback type,
 * stopping at the first one it can't serve.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands the servlet request, response and login state of the JAAS filter to the login modules
 * that ask for them with an <code>AffiniumServletCallback</code>.
 */
public class JaasFilterCallbackHandler implements CallbackHandler {

	private final HttpServletRequest _request;
	private final HttpServletResponse _response;
	private final AffiniumLoginContext _loginCtx;

	public JaasFilterCallbackHandler(HttpServletRequest request, HttpServletResponse response,
			AffiniumLoginContext loginCtx) {
		this._request = request;
		this._response = response;
		this._loginCtx = loginCtx;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof AffiniumServletCallback) {
				AffiniumServletCallback cb = (AffiniumServletCallback) callbacks[i];
				cb.setRequest(_request);
				cb.setResponse(_response);
				cb.setLoginContext(_loginCtx);
			} else {
				// Callbacks before the unsupported one have already been filled when this is
				// thrown. A module that also asks for a name or password with the standard
				// callbacks ends up here.
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}
}
