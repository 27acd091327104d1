/*
 * Gives a value's text, either plain or rendered for a locale.
 */
package com.galrotor.manager.notification.service.client.datamodel;

import java.util.Locale;

public interface Argument {
	public String getText();
	public String getLocalizedText(Locale loc);
}
