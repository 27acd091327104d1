package com.galrotor.manager.security.utils;

import java.util.Locale;

import javax.security.auth.Subject;

/**
 * Small helpers of the sign-on filters (which may extend it to call them unqualified).
 */
public class AffiniumHelper {

	protected AffiniumHelper() {
	}

	/**
	 * @return true when the string is null or empty after trimming
	 */
	public static boolean equalToNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return true when the string has characters other than white space
	 */
	public static boolean notEqualToNullNorEmpty(String value) {
		return !equalToNullOrEmpty(value);
	}

	/**
	 * @return the trimmed string, or "" for null
	 */
	public static String convertNullOrTrim(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * @return true when there is no subject or it holds no principal
	 */
	public static boolean isInValidSubject(Subject subject) {
		return subject == null || subject.getPrincipals() == null || subject.getPrincipals().isEmpty();
	}

	/**
	 * @param localeString	a locale such as "en", "en_US" or "nl-BE"
	 * @return the locale, or the default locale of the JVM for an empty string
	 */
	public static Locale getLocaleFromString(String localeString) {
		if (equalToNullOrEmpty(localeString)) {
			return Locale.getDefault();
		}
		String[] parts = localeString.trim().split("[_-]", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		} else if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/**
	 * Escape the characters that would let a value given by a client run as markup or script
	 * when it is written into a page.
	 *
	 * @return the escaped string, or null for null
	 */
	public static String filterMaliciousScript(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '&': sb.append("&amp;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
