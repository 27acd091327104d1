package com.galrotor.manager.web.auth.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class contains the methods to retrieve a date value and format.
 */
public class DateHelper {
	/**
	 * One shared formatter; SimpleDateFormat is not thread-safe, so calls to
	 * formatDateAsLdap synchronize on it.
	 */
	private static DateFormat ldapDateFormat = null;
	protected final static String Z = "Z";
	private final static Logger logger = Logger.getLogger(DateHelper.class);
	static {
		ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// LDAP generalized time is written in UTC, which is why the literal Z is appended after
		// formatting.
		ldapDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * This function returns a date from a time stamp value, including the
	 * millisecond part of the fractional second.
	 * 
	 * @param timeStamp
	 *            a timestamp value.
	 * @return a new date value.
	 */

	public Date getDateFromTimeStamp(Timestamp timeStamp) {
		// getTime already includes whole milliseconds from the nanos field.
		return new Date(timeStamp.getTime());
	}

	/**
	 * This function converts an ISO8601 date string to a Date value. The
	 * pattern is chosen from the string length: YYYYMMDD, YYYYMMDDHHmm,
	 * YYYYMMDD'T'HHmm, YYYYMMDDHHmmss, or a variant with a time zone.
	 * 
	 * @param dateStr
	 *            String date value in ISO8601 format.
	 * @return Date value out of the date string, or null if it cannot be parsed.
	 */

	public static Date ISO2Date(String dateStr) {
		String timePattern = "";
		// A null dateStr throws NullPointerException here.
		int dateLength = dateStr.length();
		System.out.println("dateLength: " + dateLength);
		if (dateLength == 8) {
			timePattern = "yyyyMMdd";
		} else if (dateLength == 12) {
			timePattern = "yyyyMMddHHmm";
		} else if (dateLength == 13) {
			timePattern = "yyyyMMdd'T'HHmm";
		} else if (dateLength == 14) {
			timePattern = "yyyyMMddHHmmss";
		} else if (dateLength == 15) {
			timePattern = "yyyyMMddHHmmssz";
		} else if (dateLength > 8 && dateStr.charAt(8) == 'T') {
			timePattern = "yyyyMMdd'T'HHmmssz";
		} else {
			timePattern = "yyyyMMddHHmmssz";
		}
		System.out.println("timePattern: " + timePattern);
		SimpleDateFormat formatter = new SimpleDateFormat(timePattern);
		Date date = null;
		try {
			System.out.println("dateStr:" + dateStr);
			// The ParsePosition form returns null on failure instead of throwing, so a bad string
			// gives null, and trailing characters after a match are ignored.
			date = formatter.parse(dateStr, new ParsePosition(0));

		} catch (Exception e) {
			logger.error("constructor failed for" + dateStr + e);
		}

		return date;
	}

	/**
	 * This method would generate a ISO8601 date.
	 * 
	 * @param date
	 *            the date to format.
	 * @return the date formatted as yyyyMMddHHmmssZ.
	 */
	public static String getDateAsISO8601String(Date date) {
		// format of ISO8601:yyyyMMddHHmmssZ
		return new SimpleDateFormat("yyyyMMddHHmmssZ").format(date);
	}

	public static String formatDateAsLdap(Date date) {
		// A null date returns null instead of throwing.
		if (date == null) {
			return null;
		}
		synchronized (ldapDateFormat) {
			return ldapDateFormat.format(date) + Z;
		}
	}

}
