package com.galrotor.management.exceptions;

import com.galrotor.afc.utils.i18n.Localizable;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A checked exception whose message is a key of the install tools' resource bundle, so that it
 * can be shown in the user's language. Without a bundle entry the key itself is the message.
 */
public class LocalizableException extends Exception implements Localizable {

	private static final long serialVersionUID = 7L;

	/** The resource bundle holding the message keys (the one of the install tools). */
	private static final String BUNDLE_NAME = "resourcebundles/tools";

	private final String messageKey;

	public LocalizableException(String messageKey, Throwable cause) {
		super(messageKey, cause);
		this.messageKey = messageKey;
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	public String getLocalizedMessage(Locale locale) {
		String text = messageKey;
		try {
			text = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(messageKey);
		} catch (MissingResourceException e) {
			// fall back on the key
		}
		Throwable cause = getCause();
		return (cause == null || cause.getMessage() == null) ? text : text + ": " + cause.getMessage();
	}
}
