package com.galrotor.afc.utils.i18n;

/**
 * Constants for paths of defined resource bundles.
 */
public class AfcResourceBundles {

    /** Login pages. */
    public final static String LOGIN_PAGES = "resourcebundles/com/galrotor/afc/security/filter/login_pages";
}
