package com.galrotor.afc.utils.i18n;

import java.util.Locale;

/**
 * Arguments implementing this are rendered by I18nUtility through the Locale overload, using the
 * locale the message is formatted for.
 */
public abstract interface Localizable {

	/**
	 * Returns a locale-based message based on a key.
	 * 
	 * @return the message based on key and locale
	 */
	public abstract String getLocalizedMessage();

	/**
	 * Returns a messages based on an Exception's key and the passed in locale.
	 * 
	 * @param locale - locale for which the messages should be generated
	 * @return the message based on key and locale
	 */
	public abstract String getLocalizedMessage(Locale locale);

}
