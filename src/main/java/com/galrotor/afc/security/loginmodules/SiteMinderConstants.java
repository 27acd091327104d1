package com.galrotor.afc.security.loginmodules;

/**
 * simple class to express key names for the configuration parameters for using
 * SiteMinder.
 * 
 *
 */
public class SiteMinderConstants {
    
    /**
     * java property containing the string specifying the name of the HTTP header
     * variable to check for the authenticated SiteMinder user.
     */
    public static final String KEY_SM_HEADERVAR = "unica.sm.headervariable";

    /**
     * java property containing the String pattern used to match the SiteMinder
     * username in the header variable. This String would be a regular expression
     * pattern.
     */
    public static final String KEY_SM_USERNAMESTRING = "unica.sm.usernamepattern";
    
}
