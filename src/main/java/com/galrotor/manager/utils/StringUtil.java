package com.galrotor.manager.utils;

/**
 * Null-safe string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return true when the string is null or has no characters
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return true when the string is null, empty or only white space
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return the string, or "" for null
	 */
	public static String nonNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * @return the trimmed string, or null for null
	 */
	public static String trimNullSafe(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * @return true for "true" and "yes", ignoring case and surrounding white space
	 */
	public static boolean isBooleanTrue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}
}
