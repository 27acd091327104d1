/*
 * Lets message arguments render their own text; I18nUtility.localizeArgs calls the Locale variant.
 */
package com.galrotor.manager.utils.i18n;

import java.util.Locale;

public interface Localizable {
   public String getLocalizedMessage();
   public String getLocalizedMessage( Locale locale );
}
