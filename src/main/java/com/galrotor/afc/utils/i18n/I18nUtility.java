package com.galrotor.afc.utils.i18n;

import com.galrotor.manager.security.filter.FrameworkFilterConstants;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements the internationalization messaging utility for this project.
 * <p>
 * Call the "setLocale" method to initialize the current user's locale prior
 * to using any of the locale-based strings, values, etc.; otherwise the
 * default locale is used.
 */
public class I18nUtility implements FrameworkFilterConstants {

	private static final Logger logger = Logger.getLogger(I18nUtility.class);

	/**
	 * Int codes accepted by getNumberFormatForCurrentUser; STANDARD and any unknown code both get
	 * the locale's general number format.
	 */
	public static class NumberFormatType {
		public static final int CURRENCY = 1;
		public static final int INTEGER = 2;
		public static final int PERCENT = 3;
		public static final int STANDARD = 4;
	}

	/**
	 * These values are passed straight to DateFormat as style ints, where 3 means
	 * DateFormat.SHORT, 2 means MEDIUM and 1 means FULL. So LONG here yields the short style.
	 */
	public static class DateFormatType {
		public static final int SHORT = 1;
		public static final int MEDIUM = 2;
		public static final int LONG = 3;
	}

	/**
	 * A map of all (installed) locales for this system. First lookup is done by
	 * name to results in lower execution time than iterating through the whole
	 * list of locales.
	 * 
	 * Note -- This map is unmodifiable!
	 */
	public static final Map<String, Locale> SYSTEM_LOCALES;
	static {
		// Keyed by Locale.toString(), e.g. "en_US" or "fr". getLocale looks names up here before
		// building a new Locale. The map is read-only, so it can be shared across threads without
		// locking.
		Locale[] locales = Locale.getAvailableLocales();
		Map<String, Locale> tmpSystemLocales = new HashMap<String, Locale>(locales.length);
		for (int i = 0; i < locales.length; i++) {
			tmpSystemLocales.put(locales[i].toString(), locales[i]);
		}
		SYSTEM_LOCALES = Collections.unmodifiableMap(tmpSystemLocales);
	}

	/**
	 * Prebuilt regular expression pattern to find single quotes in format
	 * strings so they can be escaped.
	 */
	public static final Pattern SINGLE_QUOTE = Pattern.compile("\\'");

	/**
	 * Add message bundles to the set of I18nUtility ResourceBundle paths.
	 * Message bundles are retrieved from property files. If multiple
	 * message bundles are specified, each of them is searched for a message.
	 * 
	 * @param bundleNames - names of message bundles to register
	 * <i>(separated by whitespace)</i>
	 */
	public static void addMessageBundles(String bundleNames) {

		// Bundle names are only recorded here; no bundle is loaded until a message is looked up. A
		// null argument fails in StringTokenizer, and an empty or all-whitespace string adds
		// nothing.
		logger.trace("Entering addMessageBundles(" + bundleNames + ")...");

		// Get a messageBundle for each path provided
		StringTokenizer st = new StringTokenizer(bundleNames);

		if (logger.isDebugEnabled()) {
			int tokenCount = st.countTokens();

			logger.debug("Creating I18nUtility '" + bundleNames + "' - size " + tokenCount);
		}

		while (st.hasMoreTokens()) {
			String resourcePath = st.nextToken().trim();

			logger.debug("adding resourceBundle " + resourcePath);

			// The set drops duplicate names, so registering the same bundle twice has no effect.
			messageBundlePaths.add(resourcePath);

		}
	}

	/**
	 * Iteration order of this HashSet is unspecified, so if a key exists in several bundles, which
	 * text wins is not fixed.
	 */
	private static Set<String> messageBundlePaths = new HashSet<String>();

	/**
	 * Returns arguments ready for MessageFormat. A Localizable is replaced by its text for the
	 * given locale. An Object[] element is flattened into one concatenated string. A null array
	 * comes back as null.
	 */
	private static Object[] localizeArgs(Object[] arguments, Locale locale) {
		logger.trace("Entering localizeArgs(" + arguments + ", " + locale + ")...");
		if (arguments != null) {
			Object[] args = arguments;
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Localizable) {
					// Copy on first Localizable so the caller's array keeps its original objects.
					// The copy is made at most once per call.
					if (args == arguments) {
						args = new Object[arguments.length];
						System.arraycopy(arguments, 0, args, 0, arguments.length);
					}
					args[i] = ((Localizable) args[i]).getLocalizedMessage(locale);
				} else if (args[i] != null && args[i].getClass().isArray()) {
					Object[] subargs = (Object[]) args[i];
					StringBuffer buffer = new StringBuffer();
					for (int j = 0; j < subargs.length; j++) {
						if (subargs[j] instanceof Localizable) {
							buffer.append(((Localizable) subargs[j]).getLocalizedMessage(locale));
						} else {
							buffer.append(subargs[j]);
						}
					}
					// Example: {"a", loc} becomes "a" followed by loc's localized text, with no
					// separator.
					args[i] = buffer.toString();
				}
			}

			arguments = args;
		}

		return arguments;
	}

	/**
	 * Per-thread locale. Until setLocale is called on a thread, the JVM default locale is used. A
	 * value stays with the thread (including pooled threads) until it is replaced or set to null.
	 */
	private static final ThreadLocal<Locale> localLocale = new ThreadLocal<Locale>();

	/**
	 * Get a message from resource
	 * 
	 * @param messageKey - key into resource bundle identifying the desired
	 * message <i>(for example "project.title")</i>.
	 * @return String - message with arguments if provided
	 * 
	 * @throws IllegalArgumentException - if no message bundles are registered
	 * @throws MissingResourceException - if <i>messageKey </i> is not found in
	 * any of the registered message bundles.
	 */
	public static String createMsg(String messageKey) {
		logger.trace("Entering createMsg(" + messageKey + ")...");

		// The empty array skips quote doubling and MessageFormat in format, so the raw bundle text
		// is returned, braces and single quotes included.
		final String message = I18nUtility.createMsg(messageKey, new Object[] {});

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	public static String createMsg(String messageKey, String bundleName) {
		logger.trace("Entering createMsg(" + messageKey + ", " + bundleName + ")...");

		// Passing null arguments likewise returns the bundle text unformatted.
		final String message = I18nUtility.createMsg(messageKey, null, bundleName);

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	/**
	 * Get a message from resource with one argument
	 * 
	 * @param messageKey - key into resource bundle identifying the desired
	 * message <i>(for example "project.error.path")</i>.
	 * @param arg - argument to replace {0} placeholder in message format with
	 * @return String - message with argument
	 * 
	 * @throws IllegalArgumentException - if the message format is invalid or
	 * no message bundles are registered
	 * @throws MissingResourceException - if <i>messageKey </i> is not found in
	 * any of the registered message bundles.
	 */
	public static String createMsg(String messageKey, Object arg) {
		logger.trace("Entering createMsg(" + messageKey + ", " + arg + ")...");

		final String message = I18nUtility.createMsg(messageKey, new Object[] { arg });

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	public static String createMsg(String messageKey, Object arg, String bundleName) {
		logger.trace("Entering createMsg(" + messageKey + ", " + arg + ", " + bundleName + ")...");

		final String message = I18nUtility.createMsg(messageKey, new Object[] { arg }, bundleName);

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	/**
	 * Get a message from resource with two arguments
	 * 
	 * @param messageKey - key into resource bundle identifying the desired
	 * message <i>(for example "project.error.path")</i>.
	 * @param firstArg - argument to replace {0} placeholder in message format
	 * with
	 * @param secondArg - argument to replace {1} placeholder in message format with
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException - if the message format is invalid or
	 * no message bundles are registered
	 * @throws MissingResourceException - if <i>messageKey </i> is not found in
	 * any of the registered message bundles.
	 */
	public static String createMsg(String messageKey, Object firstArg, Object secondArg) {
		logger.trace("Entering createMsg(" + messageKey + ", " + firstArg + ", " + secondArg + ")...");

		final String message = I18nUtility.createMsg(messageKey, new Object[] { firstArg, secondArg });

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	public static String createMsg(String messageKey, Object firstArg, Object secondArg, String bundleName) {
		logger.trace(
		"Entering createMsg(" + messageKey + ", " + firstArg + ", " + secondArg + ", " + bundleName + ")...");

		final String message = I18nUtility.createMsg(messageKey, new Object[] { firstArg, secondArg }, bundleName);

		logger.debug("Resource: [" + messageKey + "=" + message + "]");

		return message;
	}

	/**
	 * Get a message from resource
	 * 
	 * @param messageKey - key into resource bundle identifying desired message
	 * <i>(for example "project.title")</i>.
	 * @param args - array of arguments to substitute for placeholders in
	 * message format
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException - if the message format is invalid or
	 * no message bundles are registered
	 * @throws MissingResourceException - if <i>messageKey </i> is not found in
	 * any of the registered message bundles.
	 */
	public static String createMsg(String messageKey, Object[] args) {
		logger.trace("Entering createMsg(" + messageKey + ", " + args + ")...");

		return I18nUtility.format(messageKey, args);
	}

	public static String createMsg(String messageKey, Object[] args, String bundleName) {
		logger.trace("Entering createMsg(" + messageKey + ", " + args + ", " + bundleName + ")...");
		return I18nUtility.format(messageKey, args, bundleName);
	}

	/**
	 * Get a locale formatted message from resource
	 * 
	 * @param messageKey the key into the resource bundle identifying desired
	 * message
	 * @param arguments the array of arguments to substitute for placeholders in
	 * message format
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException if the message format is invalid or
	 * no message bundles are registered
	 * @throws MissingResourceException if <i>messageKey </i> is not found in
	 * any of the registered message bundles.
	 */
	public static String format(String messageKey, Object[] arguments) {
		logger.trace("Entering format(" + messageKey + ", " + arguments + ")...");

		final Locale locale = I18nUtility.getLanguageLocaleForCurrentUser();

		return I18nUtility.format(messageKey, arguments, locale);
	}

	public static String format(String messageKey, Object argument) {
		logger.trace("Entering format(" + messageKey + ", " + argument + ")...");
		return format(messageKey, new Object[] { argument });
	}

	public static String format(String messageKey) {
		logger.trace("Entering format(" + messageKey + "...");
		return format(messageKey, (Object[]) null);
	}

	/**
	 * Get a locale formatted message from the resource bundles for the specified
	 * locale
	 * 
	 * @param messageKey the key into the resource bundle identifying desired
	 * message
	 * @param arguments the array of arguments to substitute for placeholders in
	 * message format
	 * @param locale the locale for which the messages will be retrieved
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException if the message format is invalid or
	 * no message bundles are registered
	 * @throws MissingResourceException if <i>messageKey </i> is not found in
	 * any of the registered resource bundles.
	 */
	public static String format(String messageKey, Object[] arguments, Locale locale) {
		logger.trace("Entering format(" + messageKey + ", " + arguments + ", " + locale + ")...");

		String messagePattern = getMsgPattern(messageKey, locale);

		// With no arguments the pattern is returned as stored. With arguments, quotes are doubled
		// first. Example: "Can't open {0}" becomes "Can''t open {0}", which MessageFormat renders
		// as "Can't open x". Without the doubling it would render as "Cant open {0}".
		if (arguments != null && arguments.length > 0) {
			messagePattern = SINGLE_QUOTE.matcher(messagePattern).replaceAll("''");

			Object[] theArguments = localizeArgs(arguments, locale);

			return MessageFormat.format(messagePattern, theArguments);
		}

		return messagePattern;
	}

	public static String format(String messageKey, Object argument, Locale locale) {
		logger.trace("Entering format(" + messageKey + ", " + argument + ", " + locale + ")...");
		return format(messageKey, new Object[] { argument }, locale);
	}

	public static String format(String messageKey, Locale locale) {
		logger.trace("Entering format(" + messageKey + ", " + locale + ")...");
		return format(messageKey, (Object[]) null, locale);
	}

	/**
	 * Get a locale formatted message from resource
	 * 
	 * @param messageKey the key into the resource bundle identifying desired
	 * message
	 * @param args the array of arguments to substitute for placeholders
	 * in message format
	 * @param bundleName name of resource bundle containing the message
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException if the message format is invalid
	 * @throws MissingResourceException if <i>messageKey </i> not found in
	 * specified resource bundle.
	 */
	public static String format(String messageKey, Object[] args, String bundleName) {
		logger.trace("Entering format(" + messageKey + ", " + args + ", " + bundleName + ")...");
		return format(messageKey, args, bundleName, getLanguageLocaleForCurrentUser());
	}

	public static String format(String messageKey, Object argument, String bundleName) {
		logger.trace("Entering format(" + messageKey + ", " + argument + ", " + bundleName + ")...");
		return format(messageKey, new Object[] { argument }, bundleName);
	}

	public static String format(String messageKey, String bundleName) {
		logger.trace("Entering format(" + messageKey + ", " + bundleName + ")...");
		return format(messageKey, (Object[]) null, bundleName);
	}

	/**
	 * Get a locale formatted message from the specified resource bundle for the
	 * specified locale
	 * 
	 * @param messageKey the key into the resource bundle identifying desired
	 * message
	 * @param arguments the array of arguments to substitute for placeholders in
	 * message format
	 * @param bundleName the name of the resource bundle containing the message
	 * @param locale the locale for which the message should be translated
	 * @return String - message with arguments
	 * 
	 * @throws IllegalArgumentException if the message format is invalid
	 * @throws MissingResourceException if <i>messageKey </i> not found in
	 * specified resource bundle.
	 */
	public static String format(String messageKey, Object[] arguments, String bundleName, Locale locale) {
		logger.trace(
		"Entering format(" + messageKey + ", " + arguments + ", " + bundleName + ", " + locale + ")...");
		// Only the named bundle is searched, not the registered set. A missing bundle or key
		// surfaces as MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);

		String messagePattern = bundle.getString(messageKey);

		if (arguments != null && arguments.length > 0) {
			// Same quote doubling as the registered-bundle path, so both paths render identical
			// text.
			messagePattern = SINGLE_QUOTE.matcher(messagePattern).replaceAll("''");

			Object[] theArguments = localizeArgs(arguments, locale);

			return MessageFormat.format(messagePattern, theArguments);
		}

		return messagePattern;
	}

	public static String format(String messageKey, Object argument, String bundleName, Locale locale) {
		logger.trace("Entering format(" + messageKey + ", " + argument + ", " + bundleName + ", " + locale
		+ ")...");
		return format(messageKey, new Object[] { argument }, bundleName, locale);
	}

	public static String format(String messageKey, String bundleName, Locale locale) {
		logger.trace("Entering format(" + messageKey + ", " + bundleName + ", " + locale + ")...");
		return format(messageKey, (Object[]) null, bundleName, locale);
	}

	/**
	 * Returns the first registered bundle that has the key. A bundle lacking the key throws from
	 * getString, and that exception is kept and rethrown only if no bundle succeeds. getBundle
	 * sits outside the try, so a bundle that cannot be loaded aborts the whole search. With no
	 * bundles registered, IllegalArgumentException is thrown.
	 */
	private static String getMsgPattern(String messageKey, Locale locale) {
		RuntimeException ex = null;

		Iterator<String> iter = messageBundlePaths.iterator();
		while (iter.hasNext()) {
			// See what's in the bundle...
			String resourcePath = iter.next();
			ResourceBundle messages = ResourceBundle.getBundle(resourcePath, locale);

			try {
				String pattern = messages.getString(messageKey);
				if (pattern == null) {
					continue;
				}
				return pattern;
			} catch (RuntimeException re) {
				ex = re;
			}
		}

		if (ex != null) {
			throw ex;
		}

		throw new IllegalArgumentException("Message does not exist in resource bundle " + messageKey);
	}

	/**
	 * Return a currency-formatted string in current user's locale
	 * 
	 * @param number - double
	 * @return String - locale-based formatted string
	 */
	public static String formatCurrency(double number) {
		logger.trace("Entering formatCurrency(" + number + ")...");
		NumberFormat formatter = NumberFormat.getCurrencyInstance(getLanguageLocaleForCurrentUser());

		return formatter.format(number);
	}

	/**
	 * Return a percent-formatted string in current user's locale
	 * 
	 * @param number - double
	 * @return String - locale-based formatted string
	 */
	public static String formatPercent(double number) {
		logger.trace("Entering formatPercent(" + number + ")...");
		NumberFormat formatter = NumberFormat.getPercentInstance(getLanguageLocaleForCurrentUser());

		return formatter.format(number);
	}

	/**
	 * Return an Integer-formatted string in current user's locale
	 * 
	 * @param number - integer
	 * @return String - locale-based formatted string
	 */
	public static String formatInteger(int number) {
		logger.trace("Entering formatInteger(" + number + ")...");
		NumberFormat formatter = NumberFormat.getIntegerInstance(getLanguageLocaleForCurrentUser());

		return formatter.format(number);
	}

	/**
	 * Return an Integer-formatted string in current user's locale
	 * 
	 * @param number - long
	 * @return String - locale-based formatted string
	 */
	public static String formatInteger(long number) {
		logger.trace("Entering formatInteger(" + number + ")...");
		NumberFormat formatter = NumberFormat.getIntegerInstance(getLanguageLocaleForCurrentUser());

		return formatter.format(number);
	}

	/**
	 * format double as a number in current user's locale
	 * 
	 * @param number - double
	 * @return String - locale based formatted string
	 */
	public static String formatNumber(double number) {
		logger.trace("Entering formatNumber(" + number + ")...");
		NumberFormat formatter = NumberFormat.getInstance(getLanguageLocaleForCurrentUser());

		return formatter.format(number);
	}

	/**
	 * Format date (short version) in user's locale
	 * 
	 * @param date - date in question
	 * @return String - locale-based formatted string
	 */
	public static String formatDate(Date date) {
		logger.trace("Entering formatDate(" + date + ")...");
		DateFormat formatter = I18nUtility.fourDigitYear(
		DateFormat.getDateInstance(I18nUtility.DateFormatType.LONG, getLanguageLocaleForCurrentUser()));

		return formatter.format(date);
	}

	/**
	 * Format date in user's locale
	 * 
	 * @param date - date in question
	 * @param dateStyle - one of the <code>DateFormat</code> style
	 * <code>int</code> values
	 * @return String - locale-based formatted string
	 */
	public static String formatDate(Date date, int dateStyle) {
		logger.trace("Entering formatDate(" + date + ", " + dateStyle + ")...");
		DateFormat formatter = I18nUtility
		.fourDigitYear(DateFormat.getDateInstance(dateStyle, getLanguageLocaleForCurrentUser()));

		return formatter.format(date);
	}

	/**
	 * format Time (only) string in user's locale - medium style only (no
	 * override capabilities)
	 * 
	 * @param time - Date (time) in question
	 * @return String - locale-based formatted string
	 */
	public static String formatTime(Date time) {
		logger.trace("Entering formatTime(" + time + ")...");
		DateFormat formatter = DateFormat.getTimeInstance(I18nUtility.DateFormatType.MEDIUM,
		getLanguageLocaleForCurrentUser());

		return formatter.format(time);
	}

	/**
	 * format Time (only) string in user's locale
	 * 
	 * @param time - Date (time) in question
	 * @param timeStyle - one of the <code>DateFormat</code> style
	 * <code>int</code> values
	 * @return String - locale-based formatted string
	 */
	public static String formatTime(Date time, int timeStyle) {
		logger.trace("Entering formatTime(" + time + ", " + timeStyle + ")...");
		DateFormat formatter = DateFormat.getTimeInstance(timeStyle, getLanguageLocaleForCurrentUser());

		return formatter.format(time);
	}

	/**
	 * format date time with short date/medium time style in user's locale
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String formatDateTime(Date dateTime) {
		logger.trace("Entering formatDateTime(" + dateTime + ")...");
		DateFormat formatter = I18nUtility.fourDigitYear(DateFormat.getDateTimeInstance(
		I18nUtility.DateFormatType.LONG,
		I18nUtility.DateFormatType.MEDIUM,
		getLanguageLocaleForCurrentUser()));

		return formatter.format(dateTime);
	}

	/**
	 * format date time with given styles in user's locale
	 * 
	 * @param dateTime
	 * @param dateStyle - one of the <code>DateFormat</code> style
	 * <code>int</code> values
	 * @param timeStyle - one of the <code>DateFormat</code> style
	 * <code>int</code> values
	 * 
	 * @return
	 */
	public static String formatDateTime(Date dateTime, int dateStyle, int timeStyle) {
		logger.trace("Entering formatDateTime(" + dateTime + ", " + dateStyle + ", " + timeStyle + ")...");
		DateFormat formatter = I18nUtility.fourDigitYear(DateFormat.getDateTimeInstance(dateStyle, timeStyle,
		getLanguageLocaleForCurrentUser()));

		return formatter.format(dateTime);
	}

	/**
	 * Widens any year field to four digits, e.g. "M/d/yy" becomes "M/d/yyyy". A pattern already
	 * containing "yyyy", or a format that is not a SimpleDateFormat, is returned unchanged.
	 */
	protected static DateFormat fourDigitYear(DateFormat df) {
		try {
			SimpleDateFormat simple = (SimpleDateFormat) df;
			String pattern = simple.toPattern();

			if (pattern.indexOf("yyyy") >= 0) {
				return df;
			}

			return new SimpleDateFormat(pattern.replaceAll("y+", "yyyy"), simple.getDateFormatSymbols());

		} catch (ClassCastException cce) {
			// not a SimpleDateFormat
			return df;
		}
	}

	/**
	 * Removes the seconds field together with the one character before it, e.g. "h:mm:ss a"
	 * becomes "h:mm a". A format that is not a SimpleDateFormat is returned unchanged.
	 */
	protected static DateFormat noSeconds(DateFormat df) {
		try {
			SimpleDateFormat simple = (SimpleDateFormat) df;
			String pattern = simple.toPattern();

			return new SimpleDateFormat(pattern.replaceAll(".ss", ""), simple.getDateFormatSymbols());

		} catch (ClassCastException cce) {
			// not a SimpleDateFormat
			return df;
		}
	}

	/**
	 * parse string to Date in user's locale - short style only... Accepts two
	 * digit or four digit year, depending on User's system settings.
	 * 
	 * @param dateStr - String in question
	 * @return Date - parsed locale-based Date object
	 * @throws ParseException if fails to parse
	 */
	public static Date parseDate(String dateStr) throws ParseException {
		logger.trace("Entering parseDate(" + dateStr + ")...");
		DateFormat formatter = DateFormat.getDateInstance(I18nUtility.DateFormatType.LONG,
		getLanguageLocaleForCurrentUser());
		// Tries the locale's own pattern first, then the four-digit-year pattern, so both year
		// lengths are accepted. The second ParseException propagates.
		try {
			return formatter.parse(dateStr);
		} catch (ParseException e) {
			return I18nUtility.fourDigitYear(formatter).parse(dateStr);
		}
	}

	/**
	 * parse string to Date in user's locale, medium style only (no override
	 * capability)
	 * 
	 * @param timeStr - String in question
	 * @return Date - parsed locale-based Date object
	 * @throws ParseException - if fails to parse
	 */
	public static Date parseTime(String timeStr) throws ParseException {
		logger.trace("Entering parseTime(" + timeStr + ")...");
		DateFormat formatter = DateFormat.getTimeInstance(I18nUtility.DateFormatType.MEDIUM,
		getLanguageLocaleForCurrentUser());

		// A time typed without seconds fails the medium pattern and is retried with the seconds
		// field removed.
		try {
			return formatter.parse(timeStr);
		} catch (ParseException e) {
			return I18nUtility.noSeconds(formatter).parse(timeStr);
		}
	}

	/**
	 * parse date time in user's locale with a default (short Date/medium Time)
	 * style
	 * 
	 * @param dateTime
	 * @return Date
	 * @throws ParseException - if fails to parse
	 */
	public static Date parseDateTime(String dateTime) throws ParseException {
		// Four attempts in order: the plain pattern, the four-digit year, no seconds, then
		// four-digit year with no seconds. Only the last ParseException reaches the caller.
		logger.trace("Entering parseDateTime(" + dateTime + ")...");
		DateFormat dFormatter = DateFormat.getDateTimeInstance(I18nUtility.DateFormatType.LONG,
		I18nUtility.DateFormatType.MEDIUM,
		getLanguageLocaleForCurrentUser());
		DateFormat dFourDigitFormatter = I18nUtility.fourDigitYear(dFormatter);

		try {
			return dFormatter.parse(dateTime);
		} catch (ParseException e1) {
			try {
				return dFourDigitFormatter.parse(dateTime);
			} catch (ParseException e2) {
				try {
					return I18nUtility.noSeconds(dFormatter).parse(dateTime);
				} catch (ParseException e3) {
					return I18nUtility.noSeconds(dFourDigitFormatter).parse(dateTime);
				}
			}
		}
	}

	/**
	 * return DateFormat for current user's locale
	 * 
	 * @param formatType - one of the <code>DateFormat.xx</code> defines, e.g.
	 * DateFormat.SHORT
	 * @return DateFormat - locale-based DateFormat instance
	 */
	public static DateFormat getDatFormatForCurrentUser(int formatType) {
		logger.trace("Entering getDatFormatForCurrentUser(" + formatType + ")...");
		return DateFormat.getDateInstance(formatType, getLanguageLocaleForCurrentUser());
	}

	/**
	 * return NumberFormat for current user's locale
	 * 
	 * @param formatType - one of the <code>I18nUtility.NumberFormatType.xx</code>
	 * defines, e.g. I18nUtility.NumberFormatType.CURRENCY
	 * @return NumberFormat - locale-based NumberFormat instance
	 */
	public static NumberFormat getNumberFormatForCurrentUser(int formatType) {
		final Locale locale = getLanguageLocaleForCurrentUser();
		switch (formatType) {
		case I18nUtility.NumberFormatType.CURRENCY:
			return NumberFormat.getCurrencyInstance(locale);
		case I18nUtility.NumberFormatType.INTEGER:
			return NumberFormat.getIntegerInstance(locale);
		case I18nUtility.NumberFormatType.PERCENT:
			return NumberFormat.getPercentInstance(locale);
		default:
			return NumberFormat.getInstance(locale);
		}
	}

	/**
	 * returns user's language locale
	 * 
	 * @return Locale
	 */
	public static Locale getLanguageLocaleForCurrentUser() {
		logger.trace("Entering getLanguageLocaleForCurrentUser()...");
		// Falls back to the JVM default whenever this thread has no locale set, including after
		// setLocale(null).
		Locale locale = localLocale.get();
		locale = (locale == null) ? Locale.getDefault() : locale;

		logger.debug("Locale for current user: " + locale);

		return locale;
	}

	/**
	 * Creates the specified Locale from the given user's string
	 * (java.util.Locale#toString)
	 * 
	 * @param localeString user locale string
	 * @return Locale object
	 */
	public static Locale getLocale(String localeString) {
		logger.trace("Entering getLocale(" + localeString + ")...");
		// Null in, null out; callers must handle the null.
		if (localeString == null) {
			final Locale locale = null;

			logger.debug("locale: " + locale);
			return null;
		}

		// "default" is matched case-insensitively and yields the JVM default locale, not the
		// thread's locale.
		if ("default".equals(localeString.toLowerCase())) {
			final Locale locale = Locale.getDefault();

			logger.debug("locale: " + locale);
			return locale;
		}

		final Locale locale = SYSTEM_LOCALES.get(localeString);
		if (locale != null) {
			logger.debug("locale: " + locale);
			return locale;
		}

		// At most three parts, so any extra underscores stay in the variant. Example:
		// "en_US_POSIX_x" gives language "en", country "US" and variant "POSIX_x". A string not in
		// SYSTEM_LOCALES still yields a Locale rather than null.
		final String[] localeParts = localeString.split("_", 3);

		final Locale newLocale = new Locale(localeParts[0], localeParts.length > 1 ? localeParts[1] : "",
		localeParts.length > 2 ? localeParts[2] : "");

		logger.debug("locale: " + newLocale);

		return newLocale;
	}

	/**
	 * returns user's language locale as a String
	 * 
	 * @return String
	 */
	public static String getLanguageLocaleStringForCurrentUser() {
		logger.trace("Entering getLanguageLocaleStringForCurrentUser()...");
		return getLanguageLocaleForCurrentUser().toString();
	}

	/**
	 * sets the current locale for the current user
	 * 
	 * @param locale
	 */
	public static void setLocale(Locale locale) {
		logger.trace("Entering setLocale(" + locale + ")...");
		// Affects only the calling thread. Passing null restores the default-locale fallback.
		localLocale.set(locale);
	}
}
