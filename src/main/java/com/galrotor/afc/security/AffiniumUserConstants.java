package com.galrotor.afc.security;

/**
 * AffiniumUserConstants holds the string constants used for user
 * properties, preferences and JAAS login. <br />
 * <br />
 * It does not hold any programmatic functionality in the common framework.
 * <br /><br />
 * <b>WARNING!!</b> The values of these constants are used as lookup keys, so
 * modifying them changes how the framework stores and reads user data.
 * 
 */
public interface AffiniumUserConstants {

	/**
	 *  Defines user properties known to the common framework
	 */
	public static final String PROP_ID    		    = "userId";
	/**
	 * Key written by populateUserProperties and read directly as "userLogin" by changePassword and
	 * populateLoginContext.
	 */
	public static final String PROP_LOGIN           = "userLogin";
	public static final String PROP_FIRSTNAME 		= "firstName";
	public static final String PROP_LASTNAME 		= "lastName";
	public static final String PROP_EMAIL           = "userEmail";
	public static final String PROP_STATUS          = "userStatus";
	public static final String PROP_UPDATEDATE      = "updateDate";
	public static final String PROP_TITLE           = "title";	
	public static final String PROP_PHONE           = "phone";
	public static final String PROP_PWDRULES 		= "passwordRules";
	/**
	 * Must hold the server URL used by changePassword; no other property points it elsewhere.
	 */
	public static final String PROP_ASMURL   		= "ASMURL";
	public static final String PROP_APPNAME  		= "applicationName";
	public static final String PROP_PWDEXPIRE       = "passwordExpire";

	/**
	 *  Defines user preferences for locale
	 */
	public static final String KEY_USERLOCALE       = "pref.language";
	/**
	 * Keys reserved for preferences; only KEY_USERLOCALE is filled by AffiniumUser.
	 */
	public static final String PREF_TIMEZONE		= "pref.timezone";
	public static final String PREF_DATEFMT 		= "pref.dateFormat";
	public static final String PREF_NUMBERFMT       = "pref.numberFormat";
	
	/**
	 *  User status value of a disabled user.
	 */
	public static final String STATUS_DISABLED      = "2";

	/**
	 *   The following are property definitions used by the authentication call
	 *   handler which enables for JAAS login
	 */
	public static final String JAAS_ACTION 			 = "action";
	/**
	 * Same text as PROP_LOGIN; AlwaysFailLoginModule reads the login name from its options under
	 * this key.
	 */
	public static final String JAASACTION_USERLOGIN	 = "userLogin";   //user/password authentication
	public static final String JAASACTION_TOKENLOGIN = "tokenLogin";   //Single Sign On.
	public static final String JAAS_USERNAME         = "user";
	public static final String JAAS_PWD              = "pwd";
	public static final String JAAS_APPNAME          = "application";
	/**
	 * Application name used when opening a connection for password changes.
	 */
	public static final String DEFAULT_APPNAME       = "ASM";
	
	/**
	 *   The following are static messages that the call handler return
	 *   upon error
	 */
	public static final String MSG_INITDONE              = "module inititalized";
	public static final String MSG_MODULE_CALLBACKERROR  = "error handling callbacks";
	public static final String MSG_MODULE_BADCALLBACK    = "unsupported callback";

}
