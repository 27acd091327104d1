/*
 * Formats a date for display using the configured pattern, or "MMM dd, yyyy" when none is set.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDisplay
{
	public static String format(Date date) throws Exception
	{
		// A null date and the epoch instant both return an empty string.
		if (date != null && date.getTime() != 0)
		{
			String df = Configuration.getDateDisplayFormat();

			if ((df == null) || (df.length() == 0))
			{
				df = "MMM dd, yyyy" ;
			}

			SimpleDateFormat sdf = new SimpleDateFormat(df);
			return sdf.format(date);
		}
		return "";
	}
}
