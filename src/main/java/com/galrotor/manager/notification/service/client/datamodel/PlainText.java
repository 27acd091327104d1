package com.galrotor.manager.notification.service.client.datamodel;

import java.util.Locale;

/**
 * A fragment of literal text in a notification message.
 */
public class PlainText implements Fragment, Argument {

	public PlainText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Literal text is not localized, so every locale gets the same text.
	 */
	public String getLocalizedText(Locale loc) {
		return getText();
	}

	@Override
	public String toString() {
		return text;
	}

	private String text;
}
