/*
 * Formats a date with the configured display pattern, falling back to "MMM dd, yyyy" when none is
 * set; a null date or the epoch instant gives an empty string.
 */
package com.pridaria.auth.server;

import com.pridaria.auth.util.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDisplay {
	public static String format(Date date) throws Exception {
		if ((date == null) || (date.getTime() == 0)) {
			return "";
		}

		String df = Configuration.getDateDisplayFormat();

		if ((df == null) || (df.length() == 0)) {
			df = "MMM dd, yyyy";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(df);

		return sdf.format(date);
	}
}
