/*
 * Gives callers the current locale by delegating to I18nUtility's per-thread locale. The three
 * thread setters and setLocale(HttpServletRequest) have empty bodies, so changing the locale goes
 * through I18nUtility.setLocale.
 */
package com.galrotor.manager.utils.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleHelper {

   public static void setLocaleForCurrentThread( Locale locale ) {
   }

   public static void setLocalesForCurrentThread( List locales ) {
   }

   public static void setLocalesForCurrentThread( Enumeration locales ) {
   }

   public static Locale getLocale() {
      return I18nUtility.getLanguageLocaleForCurrentUser();
   }

   public static List getLocales() {
      return Collections.singletonList( I18nUtility.getLanguageLocaleForCurrentUser() );
   }

   /**
    * Parses like I18nUtility.getLocale but skips the lookup in the table of system locales. It
    * always builds a new Locale, for example "en_GB" gives language en, country GB.
    */
   public static Locale getLocale( String localeString ) {
      if ( localeString == null ) return null;
      if ( localeString.toLowerCase().equals( "default" ) )
         return Locale.getDefault();
      String localeParts[] = localeString.split( "_", 3 );
      return
         new Locale(
            localeParts[0],
            localeParts.length > 1 ? localeParts[1] : "",
            localeParts.length > 2 ? localeParts[2] : ""
         );
   }

   /**
    * @exclude
    */
   public static void setLocale( HttpServletRequest request ) {
      // Intentionally left blank.
   }
}
