/*
 * Wraps a Date as a message argument and renders it with FULL date and time styles, using the
 * caller's locale or US English when none is given.
 */
package com.galrotor.manager.notification.service.client.datamodel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateArgument implements Argument {
	public DateArgument(Date date) {
		this.value = date;
	}
	public String getText() {
		return getLocalizedText(Locale.US);
	}
	public String getLocalizedText(Locale loc) {
		DateFormat sdf = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.FULL, loc);
		return sdf.format(value);
	}
	private Date value;
}
