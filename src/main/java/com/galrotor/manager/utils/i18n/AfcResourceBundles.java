package com.galrotor.manager.utils.i18n;

/**
 * Holds the resource bundle paths of the AFC pages.
 */
@Deprecated
public class AfcResourceBundles {

   /**
    * This is a slash-separated classpath base name with no locale suffix or .properties extension.
    */
   public static final String LOGIN_PAGES = "resourcebundles/com/galrotor/afc/security/filter/login_pages";

}
