package com.galrotor.afc.security.filter;

/**
 * Holder of the GUI keys of the login pages. The JAAS filter creates the single instance when it
 * starts; no code or page reads a key from it, so it holds none.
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
