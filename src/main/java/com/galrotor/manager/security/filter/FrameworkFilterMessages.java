/*
 * Shared text for security-filter log messages, usable unqualified by classes that implement the
 * interface. The constants ending in ': ' expect a name, such as a login module or a JAAS
 * configuration, to be appended at the call site.
 */
package com.galrotor.manager.security.filter;

public interface FrameworkFilterMessages {

/**
 * The logging levels result in the appropriate categories of messages based on
 * setting in logconfig
 */

	public static final String MSG_MISSING_PARAM = "Missing parameter";
	public static final String MSG_HOME_MISSING = "Affinium Home not defined";
	public static final String MSG_FILTERINITDONE= "Filter intialization compelte";
	public static final String MSG_FILTERDOFILTER= "Filtering request";
	public static final String MSG_AUTHENUSER= "Authenticating user";
	public static final String MSG_AUTHENTOKEN= "Authenticating token";
	public static final String MSG_LOGINFORWARD= "Forwarding to login page";
	public static final String MSG_CHANGEPWDFORWARD= "Forwarding to change password page";
	public static final String MSG_BADAUTHRFORWARD= "Forwarding to invalid authorization page";
	public static final String MSG_NTLMFORWARD= "Forwarding to invalid windows authentication page";
	public static final String MSG_FILTERPASSTHRU= "Filter pass through";
	/**
	 * The _N and _R suffixes tell authenticated pass-through apart from authorized pass-through in
	 * log output.
	 */
	public static final String MSG_FILTERPASSTHRU_N= "Filter pass through(authenticated)";
	public static final String MSG_FILTERPASSTHRU_R= "Filter pass through(authorized)";
	public static final String MSG_AUTHRUSER= "Authorizing user";
	public static final String MSG_FAILAUTHEN= "Authentication failed";
	public static final String MSG_FAILAUTHR= "Authorization failed";
	public static final String MSG_USINGLOGINMODULE="Using Login Module: ";
	public static final String MSG_GLOBALJAAS="Global JAAS config: ";
	public static final String MSG_FAILEDLOGIN="Login Failed";
	public static final String MSG_LOADINGMODULE ="Loading Login Module: ";
}
