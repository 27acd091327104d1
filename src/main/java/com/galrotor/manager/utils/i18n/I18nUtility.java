/*
 * Turns message keys, numbers and dates into text for the locale bound to the calling thread, and
 * parses dates and times back from that text. addMessageBundles builds a static list of bundle
 * base names that all threads share, and every lookup without a bundle name searches that list in
 * order. The calls that take a bundle name read only that bundle. Every bundle is loaded through
 * one shared DbResourceBundleClassLoader. The locale comes from a ThreadLocal that setLocale fills
 * and removeThreadLocal clears; when it is unset, the locale is read from the configuration, with
 * the JVM default as the fallback.
 */
package com.galrotor.manager.utils.i18n;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.security.filter.FrameworkFilterConstants;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class I18nUtility implements FrameworkFilterConstants {

   private static final Logger logger = Logger.getLogger(I18nUtility.class);
   
   /**
    * Keyed by Locale.toString(), so "en_US" maps to Locale("en","US"); getLocale uses it for exact
    * matches before building a Locale by hand.
    */
   public static final Map<String, Locale> SYSTEM_LOCALES;
   /**
    * Passed to every ResourceBundle.getBundle call here, so all bundles are loaded, and cached by
    * ResourceBundle, through this one loader.
    */
   private static final DbResourceBundleClassLoader dbResourceBundleClassLoader = new DbResourceBundleClassLoader();
   
   /**
    * Matches one literal apostrophe; format doubles each match before MessageFormat sees the
    * pattern.
    */
   public static final Pattern SINGLE_QUOTE;
   
   /**
    * Bundle base names in registration order; getMsgPattern returns the first bundle that has the
    * key, so earlier names win on duplicate keys.
    */
   private static Collection messageBundlePaths;
   /**
    * Per-thread Locale, null on a thread until setLocale is called there.
    */
   private static final ThreadLocal localLocale;   

   static {
	   
      // If two available locales share a toString form, put keeps the later one.
      Locale locales[] = Locale.getAvailableLocales();
      Map<String, Locale> tmpSystemLocales = new HashMap<>( locales.length );
      
      for ( int i = 0; i < locales.length; i++ ) {
         tmpSystemLocales.put( locales[i].toString(), locales[i] );
      }

      SYSTEM_LOCALES = Collections.unmodifiableMap( tmpSystemLocales );
      SINGLE_QUOTE = Pattern.compile("\\'");      
      // The 5 is only the starting capacity; the list grows with each addMessageBundles call.
      messageBundlePaths = new ArrayList( 5 ); // one element for each I18nMsg file.
      localLocale = new ThreadLocal();
   }

   /**
    * Codes for getNumberFormatForCurrentUser; a value not listed falls through to the standard
    * number format.
    */
   public static class NumberFormatType {
      public static final int CURRENCY = 1;

      public static final int INTEGER = 2;

      public static final int PERCENT = 3;

      public static final int STANDARD = 4;
   }

   public static class DateFormatType {

      public static final int SHORT = 1;

      public static final int MEDIUM = 2;

      public static final int LONG = 3;
   }

   public static DbResourceBundleClassLoader getDbResourceBundleClassLoader() {

      return dbResourceBundleClassLoader;
   }

   /**
    * Splits on commas and appends each trimmed name. "a.Msgs, b.Msgs" adds "a.Msgs" then "b.Msgs".
    * Repeated calls accumulate and duplicates are kept. An empty string adds nothing, but a blank
    * token such as " " between commas is trimmed to "" and still added.
    */
   public static void addMessageBundles( String bundleNames ) {

      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering addMessageBundles(" + bundleNames + ")...");
      }
      StringTokenizer st = new StringTokenizer( bundleNames, "," );
      if (logger.isDebugEnabled()) {
          // countTokens does not move the tokenizer, so the loop below still sees every token.
          int tokenCount = st.countTokens();
          logger.debug( "Creating I18nMsg '" + bundleNames + "' - size " + tokenCount );      
      }
      while( st.hasMoreTokens() ) {
         String resourcePath = st.nextToken().trim();
        if (logger.isDebugEnabled()) {
            logger.debug( "adding resourceBundle " + resourcePath );
        }
         messageBundlePaths.add( resourcePath );
      }
   }

   /**
    * An empty argument array makes format return the bundle text untouched, with no quote doubling
    * and no MessageFormat parsing.
    */
   public static String createMsg( String messageKey ) {

      String message = createMsg( messageKey, new Object[0] );
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message;
   }

    public static String createMsg( String messageKey, String bundleName ) {

      // The null argument array returns the raw text from the named bundle only; the registered
      // list is not searched.
      String message = createMsg( messageKey, null , bundleName );
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message; 
   }      

   public static String createMsg( String messageKey, Object arg ) {
      // Wrapping even a null arg gives an array of length 1, so MessageFormat runs and a null
      // value is rendered as "null".
      String message =createMsg( messageKey, new Object[] { arg } );
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message;
   }      

   public static String createMsg( String messageKey, Object arg , String bundleName ) {

      String message =createMsg( messageKey, new Object[] { arg } , bundleName );
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message; 
   }      
   

   public static String createMsg( String messageKey, Object firstArg, Object secondArg  ) {
      String message = createMsg( messageKey, new Object[] { firstArg, secondArg });
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message;
   }      

   public static String createMsg( String messageKey, Object firstArg, Object secondArg , String bundleName  ) {
      String message = createMsg( messageKey, new Object[] { firstArg, secondArg } , bundleName );
    if (logger.isDebugEnabled()) {
        logger.debug( "Resource: [" + messageKey + "=" + message + "]"  );
    }
      return message;
   }      

   /**
    * Unlike the overloads above, the array forms log nothing and pass straight to format.
    */
   public static String createMsg( String messageKey, Object[] args ) {

      return format( messageKey, args );
   }

   public static String createMsg( String messageKey, Object[] args , String bundleName ) {

      return format( messageKey, args , bundleName );
   }      

   public static String format( String messageKey, Object[] args ) {
      // The locale is resolved on each call, so the thread's current setLocale value, or the
      // configured default, applies.
      return format( messageKey, args, getLanguageLocaleForCurrentUser() );
   }

   public static String format( String messageKey, Object arg ) {
      return format( messageKey, new Object[] { arg } );
   }

   public static String format( String messageKey) {
      // The cast picks the Object[] overload; a bare null would be ambiguous among the Object,
      // Object[], String and Locale overloads.
      return format( messageKey, (Object[])null );
   }

   /**
    * Resolves the key across the registered bundles. Only when arguments are present is every
    * apostrophe doubled, so "Can't open {0}" becomes "Can''t open {0}" and formats to "Can't open
    * x.txt". As a result, quotes cannot escape braces in these patterns, and without arguments the
    * text is returned as written.
    */
   public static String format( String messageKey, Object[] args, Locale locale ) {
      String messagePattern = getMsgPattern( messageKey, locale );
      if ( args != null && args.length > 0 ) {
         messagePattern = SINGLE_QUOTE.matcher(messagePattern).replaceAll("''");
         
         // Localizable arguments become text in the same locale before formatting.
         args = localizeArgs( args, locale );
         return MessageFormat.format( messagePattern, args );
      } else {
         return messagePattern;
      }
   }

   public static String format( String messageKey, Object arg, Locale locale ) {
      return format( messageKey, new Object[] { arg }, locale );
   }      

   public static String format( String messageKey, Locale locale ) {
      return format( messageKey, (Object[])null, locale );
   }

   /**
    * Reads only the named bundle and ignores the list built by addMessageBundles.
    */
   public static String format( String messageKey, Object[] args, String bundleName ) {
      return format( messageKey, args, bundleName, getLanguageLocaleForCurrentUser() );
   }
   
   public static String format( String messageKey, Object arg, String bundleName)    {
      return format( messageKey, new Object[] { arg } , bundleName );
   }
   
   public static String format( String messageKey, String bundleName )    {
      return format( messageKey, (Object[]) null , bundleName );
   }
   
   public static String format( String messageKey, Object[] args, String bundleName, Locale locale ) {
      
      // getBundle throws MissingResourceException if no bundle is found, and getString throws the
      // same if the key is absent; neither is caught here.
      ResourceBundle bundle = ResourceBundle.getBundle( bundleName,locale, dbResourceBundleClassLoader);
      String messagePattern = bundle.getString( messageKey );            
            if ( args != null && args.length > 0 ) {
                messagePattern =SINGLE_QUOTE.matcher(messagePattern).replaceAll("''"); 
                args = localizeArgs( args, locale );
                return MessageFormat.format( messagePattern, args );
            } else {
                return messagePattern;
            }
   }
   
   public static String format( String messageKey, Object arg, String bundleName  , Locale locale) {
      return format( messageKey, new Object[] { arg } , bundleName , locale);
 } 
   
   public static String format( String messageKey, String bundleName  , Locale locale) {
       return format( messageKey, (Object[]) null , bundleName, locale );
   }

   /**
    * Searches the registered bundles in order. getBundle sits outside the try, so a bundle that
    * cannot be loaded aborts the search at once. A key missing from one bundle makes getString
    * throw; that exception is kept and the next bundle is tried. If no bundle has the key, the
    * last such exception is rethrown; with no bundles registered, an IllegalArgumentException is
    * thrown instead.
    */
   private static String getMsgPattern( String messageKey, Locale locale ) {
      Iterator iter = messageBundlePaths.iterator();
      RuntimeException ex = null;
      while ( iter.hasNext() ) {
         String resourcePath = (String)iter.next();
         ResourceBundle messages = ResourceBundle.getBundle( resourcePath, locale, dbResourceBundleClassLoader );
         try {
            String pattern = messages.getString( messageKey );
            if ( pattern == null ) {
               continue;
            }
            return pattern;
         } catch ( RuntimeException re ) {
            ex = re;
         }
      }
      if ( ex != null ) {
         throw ex;
      } else {
         throw new IllegalArgumentException( "Message does not exist in resource bundle " + messageKey );
      }
   }

   public static String formatCurrency( double value ) {
      // A new formatter is built per call, so no NumberFormat instance is shared between threads.
      NumberFormat format = NumberFormat.getCurrencyInstance( getLanguageLocaleForCurrentUser() );
      return format.format( value );
   }

   public static String formatPercent( double value ) {
      NumberFormat format = NumberFormat.getPercentInstance( getLanguageLocaleForCurrentUser() );

      return format.format( value );
   }

   public static String formatInteger( int value ) {
      NumberFormat format = NumberFormat.getIntegerInstance( getLanguageLocaleForCurrentUser() );

      return format.format( value );
   }

   public static String formatInteger( long value ) {
      NumberFormat format = NumberFormat.getIntegerInstance( getLanguageLocaleForCurrentUser() );

      return format.format( value );
   }

   public static String formatNumber( double value ) {
      NumberFormat format = NumberFormat.getInstance( getLanguageLocaleForCurrentUser() );

      return format.format( value );
   }

   public static String formatDate( Date date ) {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.formatDate(" + date + ")...");
      }

      // The locale's SHORT pattern is widened to a four-digit year, so en_US "M/d/yy" prints as
      // "M/d/yyyy".
      DateFormat format = fourDigitYear( DateFormat.getDateInstance(DateFormat.SHORT, getLanguageLocaleForCurrentUser() ) );

      return format.format( date );
   }

   /**
    * dateStyle is passed straight to DateFormat.getDateInstance, so it takes DateFormat style
    * constants.
    */
   public static String formatDate( Date date, int dateStyle ) {
      
      DateFormat format = fourDigitYear( DateFormat.getDateInstance( dateStyle, getLanguageLocaleForCurrentUser() ) );
      return format.format( date );
   }

   public static String formatTime( Date date ) {
      // Time formats carry no year, so they are not passed through fourDigitYear.
      DateFormat format = DateFormat.getTimeInstance( DateFormat.MEDIUM, getLanguageLocaleForCurrentUser() );
      return format.format( date );
   }

   public static String formatTime( Date date, int timeStyle ) {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.formatTime(" + date + ", " + timeStyle + ")...");
      }

      DateFormat format = DateFormat.getTimeInstance( timeStyle, getLanguageLocaleForCurrentUser() );
      return format.format( date );
   }

   public static String formatDateTime( Date date ) {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.formatDateTime(" + date + ")...");
      }

      // SHORT date plus MEDIUM time, with the year widened to four digits.
      DateFormat format = fourDigitYear( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM, getLanguageLocaleForCurrentUser() ) );

      return format.format( date );

   }

   public static String formatDateTime( Date date, int dateStyle, int timeStyle ) {

      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.formatDateTime(" + date + ", " + dateStyle + ", " + timeStyle + ")...");
      }

      DateFormat format = fourDigitYear( DateFormat.getDateTimeInstance( dateStyle, timeStyle, getLanguageLocaleForCurrentUser() ) );

      return format.format( date );
   }

   /**
    * Returns df unchanged when its pattern already has "yyyy" or when it is not a
    * SimpleDateFormat. Otherwise every run of y's becomes "yyyy", so "M/d/yy h:mm a" becomes
    * "M/d/yyyy h:mm a". The copy is a new SimpleDateFormat and keeps only the pattern and symbols,
    * not settings such as leniency.
    */
   protected static DateFormat fourDigitYear( DateFormat df ) {
      try {
         SimpleDateFormat simple = (SimpleDateFormat)df;
         String pattern = simple.toPattern();
         if ( pattern.indexOf( "yyyy" ) >= 0 ) {
            return df;
         }

            // keep the symbols (month names, AM/PM markers) of the original locale
            return new SimpleDateFormat(pattern.replaceAll("y+", "yyyy"), simple.getDateFormatSymbols());
      } catch ( ClassCastException cce ) {
         return df;
      }
   }

   /**
    * The regex "." matches any single character, so the separator before the seconds goes too:
    * "h:mm:ss a" becomes "h:mm a". A pattern without "ss" is copied unchanged. Leniency is not
    * carried over to the copy.
    */
   protected static DateFormat noSeconds( DateFormat df ) {
      try {
         SimpleDateFormat simple = (SimpleDateFormat)df;
         String pattern = simple.toPattern();

         return new SimpleDateFormat(pattern.replaceAll(".ss", ""), simple.getDateFormatSymbols());
      } catch ( ClassCastException cce ) {
         return df;
      }
   }

   /**
    * Tries the locale's SHORT date first, then the four-digit-year form; a ParseException from the
    * second try reaches the caller.
    */
   public static Date parseDate( String input ) throws ParseException {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.parseDate(" + input + ")...");
      }
      
      DateFormat format = DateFormat.getDateInstance( DateFormat.SHORT, getLanguageLocaleForCurrentUser() );
      // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them into
      // the next year.
      format.setLenient( false );

      try {
         return format.parse( input );
      } catch ( ParseException tryAgain ) {
         DateFormat fourDigitYearFormat = fourDigitYear( format );
         // Needed because fourDigitYear returns a fresh format, which is lenient by default.
         fourDigitYearFormat.setLenient( false );
         return fourDigitYearFormat.parse( input );
      }
   }

   public static Date parseTime( String input ) throws ParseException {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.parseTime(" + input + ")...");
      }
      
      // Lenient by default. Tries MEDIUM time (en_US "h:mm:ss a") first, then the same pattern
      // without seconds ("h:mm a").
      DateFormat format = DateFormat.getTimeInstance( DateFormat.MEDIUM, getLanguageLocaleForCurrentUser() );

      try {
         return format.parse( input );
      } catch ( ParseException e ) {
         return noSeconds( format ).parse( input );
      }
   }

   public static Date parseDateTime( String input ) throws ParseException {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.parseDateTime(" + input + ")...");
      }

      // Tries four patterns in turn: the locale's SHORT/MEDIUM form, four-digit year, no seconds,
      // and both changes together. Only the last failure is thrown. None of these formats is made
      // strict.
      DateFormat format = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM, getLanguageLocaleForCurrentUser() );
      DateFormat fourDigitYearFormat = fourDigitYear( format );

      try {
         return format.parse( input );
      } catch ( ParseException e ) {
         try {
            return fourDigitYearFormat.parse( input );
         } catch ( ParseException e1 ) {
            try {
               return noSeconds( format ).parse( input );
            } catch ( ParseException e2 ) {
               return noSeconds( fourDigitYearFormat ).parse( input );
            }
         }
      }
   }

   /**
    * formatType goes straight to DateFormat.getDateInstance, so it takes DateFormat style
    * constants; the caller gets a new instance it may change.
    */
   public static DateFormat getDatFormatForCurrentUser( int formatType ) {
 
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.getDatFormatForCurrentUser(" + formatType + ")...");
      }
 
      Locale locale = I18nUtility.getLanguageLocaleForCurrentUser();
      return DateFormat.getDateInstance( formatType, locale );
   }

   public static NumberFormat getNumberFormatForCurrentUser( int formatType ) {
      Locale locale = I18nUtility.getLanguageLocaleForCurrentUser();

      // CURRENCY, INTEGER and PERCENT pick the matching factory; STANDARD and any other value give
      // the general number format.
      switch ( formatType ) {
         case NumberFormatType.CURRENCY:
            return NumberFormat.getCurrencyInstance( locale );
         case NumberFormatType.INTEGER:
            return NumberFormat.getIntegerInstance( locale );
         case NumberFormatType.PERCENT:
            return NumberFormat.getPercentInstance( locale );
         case NumberFormatType.STANDARD:
         default:
            return NumberFormat.getInstance( locale );

      }
   }

   /**
    * Nothing is cached: while the thread has no locale set, each call reads the configuration
    * again.
    */
   public static Locale getLanguageLocaleForCurrentUser() {
   		
      Locale locale = (Locale)localLocale.get();
      //Configurable default LOCALE
      locale = locale == null ? getDefaultLocaleFromConfiguration() : locale;
      
      
      if ( logger.isDebugEnabled() ) {
         logger.debug("Locale for current user: " + locale );
      }
      return locale;
   }

   /**
    * A null input gives null, and "default" in any case gives the JVM default. An exact toString
    * match in SYSTEM_LOCALES is returned next. Otherwise the string is split on "_" into at most
    * three parts, so "de_AT_x_y" gives language "de", country "AT" and variant "x_y", and "" gives
    * a Locale with all fields empty.
    */
   public static Locale getLocale( String localeString ) {

      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.getLocale(" + localeString + ")...");
      }

      if ( localeString == null ) {
         Locale locale = null;
         if ( logger.isDebugEnabled() ) {
            logger.debug("locale: " + locale );

         }
         return null;
      }
      if ( localeString.toLowerCase().equals("default") ) {
         Locale locale = Locale.getDefault();
         if ( logger.isDebugEnabled() ) {
            logger.debug("locale: " + locale );

         }
         return locale;
      } else {
         Locale locale = SYSTEM_LOCALES.get( localeString );
         if ( locale != null ) {
            if ( logger.isDebugEnabled() ) {
               logger.debug("locale: " + locale );

            }
            return locale;
         }
      }
      String[] localeParts = localeString.split("_", 3);
      Locale locale = new Locale( localeParts[0], localeParts.length > 1 ? localeParts[1] : "", localeParts.length > 2 ? localeParts[2] : "" );

      if ( logger.isDebugEnabled() ) {
         logger.debug("locale: " + locale );
      }
      return locale;
   }

   public static String getLanguageLocaleStringForCurrentUser() {

      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.getLanguageLocaleStringForCurrentUser()...");
      }

      // Returns the toString form, such as "en_US".
      return getLanguageLocaleForCurrentUser().toString();
   }

   /**
    * @exclude
    * 
    * Sets the locale for the current thread. If nothing was set, the default locale from the
    * configuration is used.
    * 
    * @param locale
    */
   public static void setLocale( Locale locale ) {

      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.setLocale(" + locale + ")...");
      }

      // Setting null acts like clearing it: later lookups fall back to the configured default.
      localLocale.set( locale );
   }



   /**
    * Replaces each Localizable argument with its text for the locale. The caller's array is copied
    * before the first such replacement, so the array passed in keeps its original elements. An
    * element that is itself an array becomes its parts joined with no separator, so {"a", L} gives
    * "a" followed by L's localized text. An array of primitives fails the Object[] cast with
    * ClassCastException.
    */
   private static Object[] localizeArgs( Object[] arguments, Locale locale ) {
      
      if ( logger.isTraceEnabled() ) {
         logger.trace("Entering I18nUtility.localizeArgs(" + arguments + ", " + locale + ")...");
      }
      
      if ( arguments != null ) {
         Object args[] = arguments;
         for ( int i = 0; i < args.length; i++ ) {
            if ( args[i] instanceof Localizable ) {
               if ( args == arguments ) {
                  args = new Object[arguments.length];
                  System.arraycopy( arguments, 0, args, 0, arguments.length );
               }
               args[i] = ( (Localizable)args[i] ).getLocalizedMessage( locale );
            } else if ( args[i] != null && args[i].getClass().isArray() ) {
               Object subargs[] = (Object[])args[i];
               StringBuffer buffer = new StringBuffer();
               for ( int j = 0; j < subargs.length; j++ ) {
                  if ( subargs[j] instanceof Localizable ) {
                     buffer.append( ( (Localizable)subargs[j] ).getLocalizedMessage( locale ) );
                  } else {
                     buffer.append( subargs[j] );
                  }
               }
               args[i] = buffer.toString();
            }
         }
         return args;
      }
      return arguments;
   }
   
   public static void removeThreadLocal() {
	   // On pooled threads this stops the next task run on the same thread from inheriting this
	   // locale.
	   localLocale.remove();
   }
   
	/**
	 * Reads the default-locale property and turns its value into a Locale through getLocale. If
	 * the configuration lookup throws either checked exception, the error is logged and the JVM
	 * default is used instead.
	 */
	private static Locale getDefaultLocaleFromConfiguration() {
	   
	   Locale defaultLocale = null;
	   
	   Property defaultLocaleProperty = null;
	   try {
		   defaultLocaleProperty = (Property) ConfigurationManager.getInstance().getElementByPath("Affinium|Manager|miscellaneous|defaultLocale");
		   // a configuration without the setting (an empty one, before its migration) has the
		   // server's default locale
		   if (defaultLocaleProperty == null) {
			   return Locale.getDefault();
		   }
		   String localeValue = defaultLocaleProperty.getValue();		   
		   // Keeps only the text after the first '.', so "x.en_US" becomes "en_US"; with no '.',
		   // indexOf gives -1 and the whole value is kept.
		   localeValue = localeValue.substring(localeValue.indexOf('.')+1);
		   // A null value throws here, and is not caught by the handlers below.
		   defaultLocale = I18nUtility.getLocale(localeValue);
		   logger.debug("Default locale from Configuration : " + defaultLocale);
	   } catch (ConfigurationElementException e) {
		logger.error("I18NUtility.getDefaultLocaleFromConfiguration: Error getting default locale from configuration. Default locale would be Server Default locale.",e);
		defaultLocale = Locale.getDefault();
	   } catch( AMSCheckedException e) {
		logger.error("I18NUtility.getDefaultLocaleFromConfiguration: Error getting default locale from configuration. Default locale would be Server Default locale.",e);
		defaultLocale = Locale.getDefault();
	   }
	   return defaultLocale;
	}

	
}
