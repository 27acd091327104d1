package com.galrotor.afc.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This utility class converts ISO 8601 compliant date and time stamp values into java.util.Date objects. It can also convert
 * java.util.Date objects into ISO 8601 date and time stamp string values.
 */
public class ISO8601Util {
	// ***
	// *** Private properties
	// *** ///////////////////////////////////////////////////////////////////
	
	static class parts {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int min;
		public int sec;
		public int week;
	}
	/**
	 * SimpleDateFormat is not thread-safe; local() and utc() lock on these shared instances before
	 * formatting.
	 */
	private static SimpleDateFormat _localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
	private static SimpleDateFormat _utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	// ***
	// *** Constructor methods
	// *** ///////////////////////////////////////////////////////////////////
	
	/**
	 * This is a private constructor.
	 * 
	 * <p> This class is a utility that is not meant to be instantiated.</p>
	 */
	private ISO8601Util() {
	}

	// ***
	// *** Static Initialization
	// *** ///////////////////////////////////////////////////////////////////

	static {
		// The UTC format needs this zone set, or the literal 'Z' would be printed beside local
		// time.
		_utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	// ***
	// *** Private methods
	// *** ///////////////////////////////////////////////////////////////////

	private static int toInt(String str) {
		int result = 0;
		if(str != null) {
			try {
				// A null or non-numeric string becomes 0 rather than failing.
				result = Integer.parseInt(str);
			} catch(NumberFormatException e) {
				result = 0;
			}
		}
		
		return result;
	}

	// ***
	// *** Public methods
	// *** ///////////////////////////////////////////////////////////////////

	/**
	 * This method attempts to parse out an ISO 8601 data and time stamp from the input iso string.
	 * 
	 * If it is unable to parse the date and time stamp in the iso string it will return NULL.
	 * 
	 * <p> Accepted ISO 8601 examples to parse:</p>
	 * <pre>
	 * 2001/09/11 10:20:30
	 * 2004-04-01 12:23:00Z
	 * 2004-04-21T12:23:56+05:00
	 * 2004/09/31 12:23:00-0500
	 * T12:23:00EST
	 * 2004/05-1
	 * 1997W26
	 * 1997
	 * 19970201
	 * 199702
	 * 960229
	 * 201202
	 * </pre>
	 * @param iso the input ISO 8601 compliant date and time stamped string.
	 * 
	 * @return the java.util.Date object representing the ISO 8601 input string. <b>NULL</b> if the date and time 
	 *         stamp cannot be parsed from the input iso string.
	 */
	public static Date parse(String iso) {
		parts p = new parts();
		GregorianCalendar cal=null;
		TimeZone tZone=null;
		String datePart=null, timePart=null, zonePart=null;
		Matcher m; 
		boolean timeMatched=false;
		// Attempt to extract a possible time component
		try {
			// Group 1 takes everything up to the first whitespace or 'T', and group 2 takes the
			// rest, so "T12:23:00EST" gives an empty date part.
			Pattern dateTimeSep = Pattern.compile("([^\\sT]*)[\\sT]?(.*)");
			
			// Attempt to split the date and time into its own pieces
			m = dateTimeSep.matcher(iso);
			timeMatched = m.matches();
			datePart = m.group(1);
			timePart = m.group(2);
			
			// Legal time zones seem to be one of the following: 
			//   *  A 3 character alphabetic code, e.g EDT
			//   *  GMT followed by a + or -, followed by 2 digits, followed optionally by : and 2 optional digits
			//   *  + or - followed by 4 digits
			Pattern timeZone = Pattern.compile("([\\-\\+]\\d\\d:?(\\d\\d)?|[A-Z]+.*)$");
			Matcher timeZoneMatcher = timeZone.matcher(timePart);
			// find() takes the first '+', '-' or uppercase run, and the '.*' then takes everything
			// after it as the zone.
			if(timeZoneMatcher.find()) {
				zonePart = timeZoneMatcher.group(0);
			}
			if(zonePart==null) tZone=null;
			else {
				// We have a time zone - let's strip it out of our time portion
				// just to avoid any confusion later.
				timePart = timePart.substring(0,timePart.indexOf(zonePart));
				int len=zonePart.length();
				if(zonePart.charAt(0) == '+') {
					// Hours come from the two digits after the sign and minutes from the last two,
					// so "+05:00" gives 5 * 3600000 = 18000000 ms.
					int offset = ((zonePart.charAt(1)-'0')*10 + (zonePart.charAt(2)-'0')) * 3600000;
					if(len > 3) {
						offset += ((zonePart.charAt(len-2)-'0')*10 + (zonePart.charAt(len-1)-'0')) * 60000;
					}
					tZone=TimeZone.getTimeZone("GMT");
					tZone.setRawOffset(offset);
				} else if(zonePart.charAt(0) == '-') {
					int offset = ((zonePart.charAt(1)-'0')*10 + (zonePart.charAt(2)-'0')) * 3600000;
					if(len > 3) {
						offset += ((zonePart.charAt(len-2)-'0')*10 + (zonePart.charAt(len-1)-'0')) * 60000;
					}
					tZone=TimeZone.getTimeZone("GMT");
					// The same digits are used with a '-' sign, so "-0500" gives an offset of
					// -18000000 ms.
					tZone.setRawOffset(-offset);
				} else {
					// Otherwise try the zone text as a java time zone id
					tZone=TimeZone.getTimeZone(zonePart);
				}
			}
			
			// If we don't have a time zone specified, use local
			if(tZone==null) {
				// With no zone given, the default zone is used and the calendar starts at the
				// current time.
				cal=new GregorianCalendar();
			} else {
				cal=new GregorianCalendar(tZone);
			}
			
			Pattern timePtn = Pattern.compile("^(\\d\\d):?(\\d\\d):?(\\d\\d)$");
			Matcher timePtnMatcher = timePtn.matcher(timePart);
			timeMatched = timePtnMatcher.matches();
			// A non-empty time must be exactly three two-digit groups with optional colons, or
			// parsing fails with null.
			if(timePart != null && timePart.trim().length() > 0) {
				if(!timeMatched) {
					return null;
				}
				
				// groupCount() is the pattern's group count, which is always 3, so hour, minute
				// and second are all read through the fall-through.
				switch(timePtnMatcher.groupCount()) {
					case 4:
					case 3:
						p.sec = toInt(timePtnMatcher.group(3));
					case 2:
						p.min = toInt(timePtnMatcher.group(2));
					case 1:
						p.hour = toInt(timePtnMatcher.group(1));
						break;
					default:
						if(timePart.length()>0) {
							return null;
						}
				}
			}
	
			//
			// Let's look at the date
			//
			Pattern yearPtn = Pattern.compile("^(\\d\\d\\d?\\d?)");
			Matcher yearPtnMatcher = yearPtn.matcher(datePart);
			boolean dateHasYear=yearPtnMatcher.lookingAt();
			if(dateHasYear && yearPtnMatcher.groupCount()>=1) {
				int year = new Integer(yearPtnMatcher.group(1));
				p.day=-1;
				p.month=-1;
				// Two-digit years map by pivot: 96 becomes 1996 and 12 becomes 2012.
				if(year<50) {
					p.year=year+2000; datePart=datePart.substring(2);
				} else if(year<100) {
					p.year=year+1900; datePart=datePart.substring(2);
				} else if(year<=1900) {
					// Three- and four-digit values outside 1901..4999 are read as a two-digit year
					// plus month, so "2012" stays a year while "201202" is split as 2012 then
					// "02".
					p.year=(year/100)+2000; datePart=datePart.substring(2);
				} else if(year>=5000) {
					p.year=(year/100)+1900; datePart=datePart.substring(2);
				} else {
					p.year=year;  datePart=datePart.substring(4);
				}
			} else {
				// no year, so there must be nothing left to parse
				if(datePart.length()!=0) {
					return null;
				}
				p.day=cal.get(Calendar.DAY_OF_MONTH);
				p.month=cal.get(Calendar.MONTH)+1;
				p.year=cal.get(Calendar.YEAR);
			}
					
			// Just ordinary digits should result in 2 digit
			// groups. The only special thing is a leading W
			Pattern weekMonthPtn = Pattern.compile( "/?-?W?(\\d\\d)?/?-?(\\d\\d?)?$");
			Matcher weekMonthPtnMatcher = weekMonthPtn.matcher(datePart);
			dateHasYear = datePart.length()>0 && weekMonthPtnMatcher.find();
			if(dateHasYear) {
				if(weekMonthPtnMatcher.groupCount()<1) {
					p.week = 0; if(p.month<=0) p.month=1;
				} else if(datePart.charAt(0) == 'W' && weekMonthPtnMatcher.groupCount()>=1) {
					p.week = new Integer(weekMonthPtnMatcher.group(1));
					p.month = 1;
				} else if(weekMonthPtnMatcher.groupCount()>=1) {
					p.week = 0;
					p.month = 1;
					String monthStr=weekMonthPtnMatcher.group(1);
					try {
						if(monthStr==null) {
							// A date part with separators but no month digits yields null.
							return null;
						}
						p.month=Integer.parseInt(monthStr);
					} catch(NumberFormatException nfe) {
						return null;
					}
				}
				if(weekMonthPtnMatcher.groupCount()>=2 && dateHasYear) {
					p.day = weekMonthPtnMatcher.group(2)!=null ?
						new Integer(weekMonthPtnMatcher.group(2)).intValue() : 0;
				}
			}
			// A missing day or month defaults to 1, so "1997" becomes January 1, 1997.
			if(p.day<=0) p.day=1;
			if(p.month<=0) p.month=1;
		}
		catch(PatternSyntaxException ex) {
			return  null;
		}
		
		// Calendar months are zero-based, hence month-1. The calendar is lenient, so "2004/09/31"
		// rolls over to October 1.
		cal.set(p.year,p.month-1,p.day,p.hour,p.min,p.sec);
		cal.set(Calendar.MILLISECOND, 0);
		if(p.week != 0) {
			cal.add(Calendar.WEEK_OF_YEAR,p.week-1);
		}
		return cal.getTime();
	}

	/**
	 * This method returns the ISO 8601 date and time stamp string in local time with the time zone as an ISO offset.
	 * 
	 * @param when the java.util.Date object to convert into an ISO 8601 compliant time stamp.
	 * 
	 * @return the ISO 8601 compliant date and time stamp in local time with the time zone as an ISO offset.
	 */
	public static String local(Date when) {
		String formatted = null;
		
		synchronized(_localFormat) {
			formatted = _localFormat.format(when);
		}
		
		return formatted;
	}

	/**
	 * This method returns the ISO 8601 date and time stamp string in UTC time.
	 * 
	 * @param when the java.util.Date object to convert into an ISO 8601 compliant time stamp.
	 * 
	 * @return the ISO 8601 compliant date and time stamp in UTC time.
	 */
	public static String utc(Date when) {
		String formatted = null;
		
		synchronized(_utcFormat) {
			formatted = _utcFormat.format(when);
		}
		
		return formatted;
	}
	
	// ***
	// *** Test methods
	// *** ///////////////////////////////////////////////////////////////////
	
	private static void testor(String test) {
		System.out.println("Test case: "+test);
		System.out.println(local(parse(test)));
		System.out.println(utc(parse(test)));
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
		
		//Testing invalid formats
		if(parse("twothousandtwelve-04-01 12:23:00Z") != null) {
			System.out.println("Undetected date format error");
		}
		
		if(parse("2012-04-01xyzT12:23:00Z") != null) {
			System.out.println("Undetected date format error");
		}
		
		if(parse("2004-04-01 12:slk234!!@#:00Z") != null) {
			System.out.println("Undetected time format error");
		}
		
		System.out.println(new java.util.Date());
	}
}
