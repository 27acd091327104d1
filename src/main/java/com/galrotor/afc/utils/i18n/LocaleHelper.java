/*
 * Gives locale lookups backed by I18nUtility's per-thread locale, which falls back to the JVM
 * default when none is set; the setter methods have empty bodies, so calling them leaves that
 * locale unchanged.
 */
package com.galrotor.afc.utils.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleHelper {

	public static void setLocale(HttpServletRequest request) {
	}

	public static void setLocaleForCurrentThread(Locale locale) {
	}

	@SuppressWarnings("rawtypes")
	public static void setLocalesForCurrentThread(List locales) {
	}

	@SuppressWarnings("rawtypes")
	public static void setLocalesForCurrentThread(Enumeration locales) {
	}

	public static Locale getLocale() {
		return I18nUtility.getLanguageLocaleForCurrentUser();
	}

	public static List getLocales() {
		// Always a one-element list holding the same locale getLocale() returns.
		return Collections.singletonList(I18nUtility.getLanguageLocaleForCurrentUser());
	}

	/**
	 * Creates the specified Locale from the given user's string
	 * (java.util.Locale#toString)
	 * 
	 * @param localeString user locale string
	 * @return Locale object
	 */
	public static Locale getLocale(String localeString) {
		if (localeString == null) {
			return null;
		}
		if ("default".equals(localeString.toLowerCase())) {
			return Locale.getDefault();
		}

		// A limit of 3 keeps later underscores in the variant, so "en_US_A_B" gives language "en",
		// country "US", variant "A_B".
		final String[] localeParts = localeString.split("_", 3);

		return new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : "",
				localeParts.length > 2 ? localeParts[2] : "");
	}
}
