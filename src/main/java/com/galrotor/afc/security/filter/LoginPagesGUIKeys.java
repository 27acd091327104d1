package com.galrotor.afc.security.filter;

/**
 * The GUI keys of the login pages. The JAAS filter creates the single instance when it starts,
 * so that the keys are ready before the first login page is shown.
 */
public final class LoginPagesGUIKeys {

	private static LoginPagesGUIKeys instance;

	private LoginPagesGUIKeys() {
	}

	/** @return the single instance, created on first use. */
	public static synchronized LoginPagesGUIKeys getInstance() {
		if (instance == null) {
			instance = new LoginPagesGUIKeys();
		}
		return instance;
	}
}
