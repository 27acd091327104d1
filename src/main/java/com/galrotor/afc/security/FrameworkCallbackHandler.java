package com.galrotor.afc.security;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands the values collected by the authentication and authorization filters ("user", "pwd",
 * "application", "action") to the login modules: a <code>TextInputCallback</code> gets the
 * value named by its prompt.
 */
public class FrameworkCallbackHandler implements CallbackHandler {

	private final Map<String, String> _props;

	public FrameworkCallbackHandler(Map<String, String> props) {
		this._props = props;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof TextInputCallback) {
				TextInputCallback tic = (TextInputCallback) callbacks[i];
				tic.setText(_props.get(tic.getPrompt()));
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}
}
