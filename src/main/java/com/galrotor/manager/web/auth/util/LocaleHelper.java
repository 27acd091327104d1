/*
 * Turns a locale string such as "en_US" into a Locale by splitting on underscores.
 */
package com.galrotor.manager.web.auth.util;

import java.util.Locale;

import org.apache.log4j.Logger;

public class LocaleHelper {
	private static final Logger logger = Logger.getLogger(LocaleHelper.class);

	public static Locale getLocaleFromString(String localeStr) {
		Locale locale = null;
		// A limit of 3 keeps everything after the second underscore as the variant.
		String localeParts[] = localeStr.split("_", 3);

		locale = new Locale(localeParts[0],
				(localeParts.length > 1) ? localeParts[1] : "",
				(localeParts.length > 2) ? localeParts[2] : "");

		return locale;
	}
}
