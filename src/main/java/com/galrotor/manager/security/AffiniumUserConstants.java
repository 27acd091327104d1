package com.galrotor.manager.security;

/**
 * Shared property names, preference keys and JAAS option names; changing a value breaks every
 * lookup that uses the old key.
 */
public interface AffiniumUserConstants {
		/**
		* Definition of the properties of the AffiniumUser object
		*/
	final static String PROP_ID="userId";
	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_LOGIN="userLogin";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_FIRSTNAME="firstName";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_LASTNAME="lastName";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_EMAIL="userEmail";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_STATUS="userStatus";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_UPDATEDATE="updateDate";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_TITLE="title";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_PHONE="phone";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_PWDRULES="passwordRules";

	/**
	* Definition of the properties of the AffiniumUser object
	*/
	final static String PROP_ASMURL="ASMURL";

	/**
	 * Property names with no comment of their own, kept alongside the other AffiniumUser property
	 * names.
	 */
	final static String PROP_APPNAME="applicationName";

	final static String PROP_PWDEXPIRE="passwordExpire";
	/**
	* key to lookup user's locale info
	*/
	final static String KEY_USERLOCALE="pref.language";

	/**
	* key to lookup user's timezone info
	*/
	final static String PREF_TIMEZONE="pref.timezone";

	/**
	* key to lookup user's date format info
	*/
	final static String PREF_DATEFMT="pref.dateFormat";

	/**
	* key to lookup user's number format info
	*/
	final static String PREF_NUMBERFMT="pref.numberFormat";

	/**
	* Status code for disabled users
	*/
	final static String STATUS_DISABLED="2";


	/**
	* constant for JAAS LoginModule
	*/
	final static String JAAS_ACTION="action";

	/**
	 * Possible values for the JAAS_ACTION option: a login with user name and password, or a login
	 * with a token.
	 */
	final static String JAASACTION_USERLOGIN="userLogin";

	final static String JAASACTION_TOKENLOGIN="tokenLogin";

	final static String JAAS_USERNAME="user";

	final static String JAAS_PWD="pwd";

	final static String JAAS_APPNAME="application";

	/**
	 * Application name used when no other is given.
	 */
	final static String DEFAULT_APPNAME="ASM";

	/**
	* constants used for messages in the middleware
	*/
	final static String MSG_INITDONE="module inititalized";

	/**
	 * Messages for the login module's callback handling, one for a general failure and one for an
	 * unsupported callback.
	 */
	final static String MSG_MODULE_CALLBACKERROR="error handling callbacks";
	
	final static String MSG_MODULE_BADCALLBACK="unsupported callback";

}
