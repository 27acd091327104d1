package com.galrotor.afc.security;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands a user name and password, given up front, to the login modules that ask for them with
 * a <code>NameCallback</code> and a <code>PasswordCallback</code>.
 */
public class AffiniumCallbackHandler implements CallbackHandler {

	private final String _username;
	private char[] _password;

	public AffiniumCallbackHandler(String username, String password) {
		this._username = username;
		this._password = password == null ? null : password.toCharArray();
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(_username);
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(_password);
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}

	/** Overwrites and drops the password kept by this handler. */
	public void clearPassword() {
		if (_password != null) {
			Arrays.fill(_password, ' ');
			_password = null;
		}
	}
}
