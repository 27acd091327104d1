package com.galrotor.afc.security.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for use in a URL query: the text is taken as UTF-8 and every byte other than
 * letters, digits and "-_.*" is written as %XX (a space as '+').
 */
public final class URLUTF8Encoder {

	private URLUTF8Encoder() {
	}

	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
