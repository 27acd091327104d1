/*
 * Parses loose ISO 8601 style date/time text into a java.util.Date and formats dates as ISO 8601
 * text in the local zone or UTC. parse splits the text at the first space or T, strips a trailing
 * zone for the Calendar, reads an HHmmss time, then a year and an optional month/day or week.
 * Missing parts default to today's date, January or day 1, and unreadable text gives null.
 */
package com.galrotor.manager.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * ISO8601 date/time helpers.
 */
public class ISO8601Util 
{

	// Simple structure for breaking up components of the date/time.
	static class parts 
	{
		public int year, month, day;
		public int hour, min, sec;
		public int week;
		
	}

	/**
	 * XXX prints the offset with a colon, e.g. +05:00, or Z for a zero offset.
	 */
	private static SimpleDateFormat _localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

	/**
	 * Z is a literal here; the static block below pins this formatter to UTC so the literal holds.
	 */
	private static SimpleDateFormat _utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	static {
		_utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private ISO8601Util() {
	}

	/**
	 * Returns 0 for null or non-numeric text.
	 */
	private static int toInt(String s) {
		if (s != null) {
			try {
				return Integer.parseInt(s);
			}
			catch (NumberFormatException e) {
			}
		}

		return 0;
	}

	/**
	 * Parses the given date/time string and produces a java.util.Date.
	 * 
	 * @param text
	 *            ISO 8601 timestamp to parse
	 * @return date parsed date
	 */
	public static Date parse(String text) 
	{
		parts iso = new parts();
		GregorianCalendar cal = null;
		TimeZone tZone = null;

		String datePart = null;
		String timePart = null;
		String zonePart = null;

		boolean matched = false;
		
		try {
			// Group 1 is everything before the first whitespace or T, group 2 the rest:
			// "2004-04-01 12:23:00Z" gives "2004-04-01" and "12:23:00Z".
			Pattern dateTimeSep = Pattern.compile("([^\\sT]*)[\\sT]?(.*)"); 
			Matcher dateTimeSepMatcher = dateTimeSep.matcher(text);
			matched=dateTimeSepMatcher.matches();
			datePart = dateTimeSepMatcher.group(1);
			timePart = dateTimeSepMatcher.group(2);

			// parse timezone
			// Z and +0000
			// +00:00
			// +00
			// EST+5
			// "GMT"+01
			Pattern timeZone = Pattern.compile("([\\-\\+]\\d\\d:?(\\d\\d)?|[A-Z]+.*)$");
			// find takes the first suffix that is a signed hour offset or starts with a capital
			// letter, e.g. Z, +05:00, -0500 or EST.
			Matcher timeZoneMatcher = timeZone.matcher(timePart);
			if (timeZoneMatcher.find())
			{
				zonePart = timeZoneMatcher.group(0);
			}
			if (zonePart == null) 
			{
				tZone = null;
			}
			else
			{
				timePart = timePart.substring(0, timePart.indexOf(zonePart));
				int len = zonePart.length();

				if (zonePart.charAt(0) == '+')
				{
					// Hours come from chars 1-2 and minutes from the last two chars, so +05:00 and
					// +0530 both work: +0530 gives 5*3600000 + 30*60000 = 19800000 ms; a bare +05
					// has length 3 and adds no minutes.
					int offset = (((zonePart.charAt(1) - '0') * 10 + (zonePart.charAt(2) - '0')) * 60 * 60 * 1000);
					if (len > 3)
						offset += (((zonePart.charAt(len - 2) - '0') * 10 + (zonePart.charAt(len - 1) - '0')) * 60 * 1000);
					tZone = TimeZone.getTimeZone("GMT");
					tZone.setRawOffset(offset);
				}

				else if (zonePart.charAt(0) == '-')
				{
					int offset = (((zonePart.charAt(1) - '0') * 10 + (zonePart.charAt(2) - '0')) * 60 * 60 * 1000);

					if (len > 3)
						offset += (((zonePart.charAt(len - 2) - '0') * 10 + (zonePart.charAt(len - 1) - '0')) * 60 * 1000);

					tZone = TimeZone.getTimeZone("GMT");
					tZone.setRawOffset(-offset);
				}
				else
					tZone = TimeZone.getTimeZone(zonePart);
			}
			// Without a zone the JVM default zone is used, and it also supplies today's date when
			// no year is given.
			if (tZone == null) {
				cal = new GregorianCalendar();
			}
			else {
				cal = new GregorianCalendar(tZone);
			}

			// parse time
			Pattern timePtn = Pattern.compile("^(\\d\\d):?(\\d\\d):?(\\d\\d)$");
			// The time must be three two-digit fields with optional colons; an empty time leaves
			// 00:00:00, any other non-matching time returns null.
			Matcher timePtnMatcher = timePtn.matcher(timePart);
			matched=timePtnMatcher.matches();
			if (timePart != null && timePart.trim().length() > 0) 
			{
				if (!matched)
					return null;
				// groupCount reports the pattern's three groups, so a matched time takes case 3
				// and falls through to set seconds, minutes and hours.
				switch (timePtnMatcher.groupCount()) 
				{
					case 3: // Found seconds
					case 4: // millis?
						iso.sec = toInt(timePtnMatcher.group(3));

						// falls through
					case 2: // Found minutes
						iso.min = toInt(timePtnMatcher.group(2));

						// falls through
					case 1: // Found hour
						iso.hour = toInt(timePtnMatcher.group(1));
						break;

					default:
						if (timePart.length() > 0) // Unexpected number of time fields
							return null;
						break;
				}
			}
			Pattern yearPtn = Pattern.compile("^(\\d\\d\\d?\\d?)");
			Matcher yearPtnMatcher = yearPtn.matcher(datePart);
			matched = yearPtnMatcher.lookingAt();
			if (matched && yearPtnMatcher.groupCount() >= 1) 
			{
				int year = new Integer(yearPtnMatcher.group(1));
				iso.day = -1;
				iso.month = -1;
				// Years below 50 get 2000 added, below 100 get 1900. Other four-digit matches
				// outside 1901-4999 are read as a two-digit year plus two date digits: 960229
				// reads 9602, giving 1996 with 0229 left for month and day.
				if (year < 50) 
				{
					iso.year = year + 2000;
					datePart = datePart.substring(2);
				}
				else if (year < 100) 
				{
					iso.year = year + 1900;
					datePart = datePart.substring(2);
				} 
				else if (year <= 1900) 
				{
					iso.year = (year / 100) + 2000;
					datePart = datePart.substring(2);
				}
				else if (year >= 5000) 
				{
					iso.year = (year / 100) + 1900;
					datePart = datePart.substring(2);
				}
				else 
				{
					iso.year = year;
					datePart = datePart.substring(4);
				}
			} 
			else 
			{
				// Without leading digits only an empty date is accepted, e.g. T12:23:00EST.
				if (datePart.length() != 0)
					return null;

				iso.day = cal.get(Calendar.DAY_OF_MONTH);
				iso.month = cal.get(Calendar.MONTH) + 1;
				iso.year = cal.get(Calendar.YEAR);
			}
			// Trailing text that fits no month or week leaves only the empty match at the end, so
			// group 1 is null and parse returns null; /09/11 gives month 9, day 11.
			Pattern weekMonthPtn = Pattern.compile("/?-?W?(\\d\\d)?/?-?(\\d\\d?)?$");
			Matcher weekMonthPtnMatcher = weekMonthPtn.matcher(datePart);
			matched = ((datePart.length() > 0) && weekMonthPtnMatcher.find());
			if (matched) 
			{
				if (weekMonthPtnMatcher.groupCount() < 1) 
				{
					iso.week = 0;
					
					// If there is no month info, let's default to January (i.e, 1).
					if (iso.month <= 0) 
					{
						iso.month = 1;
					}
				}
				else if (datePart.charAt(0) == 'W' && weekMonthPtnMatcher.groupCount() >= 1) 
				{
					// A leading W makes group 1 a week number counted from 1 January.
					iso.week = new Integer(weekMonthPtnMatcher.group(1));
					iso.month = 1; // 1 January
				}
				else if (weekMonthPtnMatcher.groupCount() >= 1) 
				{
					iso.week = 0;
					iso.month = 1; // 1 January
					
					String monthStr = weekMonthPtnMatcher.group(1);
					
					try {
						if (monthStr == null) {
							return null;
						}
						
						iso.month = Integer.parseInt(monthStr);
					}
					catch (NumberFormatException nfe) {
						return null;  // Month must be convertable to an integer
					}
					
				}
				if (weekMonthPtnMatcher.groupCount() >= 2 && matched) 
				{
					// A missing day stays 0 and becomes 1 below; 199702 gives 1 February 1997.
					iso.day = (weekMonthPtnMatcher.group(2) != null) ? (new Integer(weekMonthPtnMatcher.group(2))).intValue() : 0;
				}
			}
			
			if (iso.day <= 0) {
				iso.day = 1;  // If day is neither specified nor assumed, default to 1.
			}
			
			if (iso.month <= 0) {
				iso.month = 1;  // If month is neither specified nor assumed, default to January (1).
			}
		} 
		catch (PatternSyntaxException ex) 
		{
			return null;
		}

		// Calendar months are zero-based, hence month - 1; the lenient calendar rolls 2004/09/31
		// over to 1 October 2004.
		cal.set(iso.year, iso.month - 1, iso.day, iso.hour, iso.min, iso.sec);
		cal.set(Calendar.MILLISECOND, 0);

		if (iso.week != 0) 
		{
			// Week 1 adds nothing, so 1997W26 lands 25 weeks after 1 January 1997, on 25 June.
			cal.add(Calendar.WEEK_OF_YEAR, iso.week - 1);
		}

		return cal.getTime();
	}

	/**
	 * Converts the given date into a string representation, in ISO 8601 format
	 * in local time zone.
	 */
	public static String local(Date when) {
		String thyme = null;

		// SimpleDateFormat is not thread-safe, so access to it is synchronized.
		synchronized (_localFormat) {
			thyme = _localFormat.format(when);
		}

		return thyme;
	}

	/**
	 * Converts the given date into a string representation, in ISO 8601 format
	 * in UTC time zone.
	 */
	public static String utc(Date when) {
		String thyme = null;

		synchronized (_utcFormat) {
			thyme = _utcFormat.format(when);
		}

		return thyme;
	}

	private static void testor(String s) {
		System.out.println("Test case: " + s);
		System.out.println(local(parse(s)));
		System.out.println(utc(parse(s)));
		System.out.println("");
	}
	
	
	public static void main(String[] args) {
		testor("2001/09/11T10:20:30");
		testor("2004-04-01 12:23:00Z");
		testor("2004-04-21T12:23:56+05:00");
		testor("2004/09/31T12:23:00-0500");
		testor("T12:23:00EST");
		testor("2004/05-1");
		testor("1997W26");
		testor("1997");
		testor("19970201");
		testor("199702");
		testor("960229");
		testor("201202");
		
		// Each of these inputs should make parse return null; a non-null result is reported.
		if (parse("twothousandtwelve-04-01 12:23:00Z") != null) {
			System.out.println("Undetected date format error");
		}
		if (parse("2012-04-01xyzT12:23:00Z") != null) {
			System.out.println("Undetected date format error");
		}
		if (parse("2004-04-01 12:slk234!!@#:00Z") != null) {
			System.out.println("Undetected time format error");
		}
		
		
		
		System.out.println(new Date());
	}

}
