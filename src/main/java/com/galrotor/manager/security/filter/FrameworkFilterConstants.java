package com.galrotor.manager.security.filter;

import com.galrotor.manager.web.auth.forms.ProcessBase;

public interface FrameworkFilterConstants {

/**
 * Use these definitions in code to insure consitency of Init Parameter names.
 * In web.xml these also should be maintained
 */

	public static final String SESSION_AUTHN_TOK = "auth-n";
	/**
	 * Session and request attribute keys; renaming one breaks anything that reads the old key.
	 */
	public static final String SESSION_AUTHR_TOK = "auth-r";
	public static final String SESSION_CONFIG_TOK = "config";
	public static final String SESSION_CONFIG = "frameworkconfig";
	public static final String SESSION_TARGETURL = "targeturl";
	public static final String SESSION_LOGINMODULE = "loginmodule";
	public static final String SESSION_REDIRECT_URL = "redirectURL";
	public static final String ATTRIB_MESSAGE = "loginmessage";
	public static final String ATTRIB_LOGINPAGE = "loginpage";
	public static final String ATTRIB_ACTION = "loginaction";
	public static final String ATTRIB_TARGET = "logintarget";
	public static final String ATTRIB_HOSTAPPSEED = "hostApplication";
	public static final String ATTRIB_MODULEPARAMS = "moduleParams";
	public static final String ATTRIB_NTLMPOSTHANDLED = "ntlmPostHandled";
	public static final String ATTRIB_FILTEREXCPT = "filterException";
	public static final String ATTRIB_TARGETURL = "afctargeturl";
	public static final String ATTRIB_CHECKUSERAUTHORIZATION = "checkUserAuthorization";
	public static final String ATTRIB_APPLYUSERPREFS = "com.galrotor.afc.applyUserPrefs";

	/**
	 * Filter init parameter names; they must match the names in web.xml.
	 */
	public static final String INITPARAM_APPCONFIGFILE="affiniumConfigFile";
	public static final String INITPARAM_LOGCONFIGFILE="logConfigFile";
	public static final String INITPARAM_INDEXPAGE="indexPage";
	public static final String INITPARAM_LOGINPAGE="loginPage";
	public static final String INITPARAM_LOGOUTPAGE="logoutPage";
	public static final String INITPARAM_ERRORPAGE="errorPage";
	public static final String INITPARAM_RESETPWDPAGE="resetPasswordPage";
	public static final String INITPARAM_UNPROTECTEDURLS="unprotectedUrls";
	public static final String INITPARAM_INVALIDAUTHRPAGE="authorizationErrorPage";
	public static final String INITPARAM_AUTHRLOGINMODULE="authorizationLoginModule";
	public static final String INITPARAM_AUTHENLOGINMODULE="authenticationLoginModule";
	public static final String INITPARAM_TOKENLOGINMODULE="tokenLoginModule";
	public static final String INITPARAM_APPNAME="applicationSeedName";
	public static final String INITPARAM_ENCODING ="encoding";
	public static final String INITPARAM_JAASLOGINMODULE ="JaasLoginModule";
	public static final String INITPARAM_CHECKUSERAUTHORIZATION = "checkUserAuthorization";
	public static final String INITPARAM_APPLYUSERPREFERENCES = "applyUserPreferences";

	// Default locale if the user preference locale is not supported by the module.
	public static final String APP_SUPPORTED_LOCALES = "appSupportedLocales";
	public static final String APP_DEFAULT_LOCALE = "appDefaultLocale";
	public static final String PREFER_CONFIGURED_LOCALE = "preferConfiguredLocale";
	public static final String INDEX_PAGE="/jsp/index.jsp";
	public static final String LOGIN_PAGE="/jsp/frameworklogin.jsp";
	public static final String LOGGEDOUT_PAGE="/jsp/frameworklogout.jsp";
	public static final String ERROR_PAGE="/jsp/frameworkerror.jsp";
	public static final String NTLMERROR_PAGE="/jsp/ntlmloginerror.jsp";
	public static final String RESETPWD_PAGE="/jsp/frameworkchangepwd.jsp";
	public static final String BADAUTHR_PAGE = "/jsp/invalidauthorization.jsp";
	//	Set defaults, these should be adjusted on a per app basis
	//	otherwise the app has no non-filtered pages
	public static final String UNPROTECTED_URLS = LOGIN_PAGE + ","
													+ LOGGEDOUT_PAGE+  "," + 
													RESETPWD_PAGE+ 
													 "," + ERROR_PAGE + ","
													+"/jsp/licenseErrorPage.jsp"+ "," + BADAUTHR_PAGE + "," + NTLMERROR_PAGE +
													", /jsp/blank.jsp, /jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp," +
													" /jsp/help/help.jsp,/jsp/layouts/ACHelpPage.jsp, /jsp/helpLink.jsp";

	public static final String ASMAUTHEN_MODULE="ASMAuthentication";
	public static final String ASMTOKENAUTHEN_MODULE="ASMTokenAuthentication";
	public static final String ASMAUTHORIZE_MODULE="ASMAuthorization";
	public static final String APPNAME ="Campaign";

	public static final String ASM_TOKENUSERKEY ="username";
	public static final String ASM_TOKENKEY ="token";

	/* These are the Keys used to put the usr/locale data obtained from ASM
	 * into the HtppSession under these keys
	*/
	public static final String SESSIONKEY_AFFUSR="AffiniumUser";
	public static final String SESSIONKEY_AFFLOCALE="AffiniumLocale";
	public static final String SESSIONKEY_SUBJECT="com.galrotor.manager.security.subject";
	/**
	 * Session key under which a password is stored.
	 */
	public static final String SESSION_ASMPWD="ASMxxx";
	public static final String SESSION_ASMUSR="ASM_User";

	//This name means that its not a seed property, otherwise group by seed
	public static final String PROP_FILTERLOGLEVEL="framework.security.loglevel";
	/**
	 * Used by configureLogging when the system property is null or empty; Level.toLevel falls back
	 * to DEBUG for unknown names.
	 */
	public static final String FILTERDEFAULTLOGLEVEL="INFO";

	/*
	 * Some very specific login forms will have parameters that indicate things
	 * like password expired or change pwd.
	 */
	public static final String ATTRIB_PWDEXPIRED= "passwordExpired";
	public static final String FORM_PWDMODE = "passwordMode";
	public static final String MODE_CHANGEPWD = "changePassword";

	/**
	 * Also the charset DirectoryAttackFilter uses to decode request URIs.
	 */
	public static final String DEFAULT_ENCODING ="UTF-8";
	public static final String DEFAULT_LOGINMODULE = "unica.ASMLogin";
	public static final String JAAS_SECURITY_PROP = "java.security.auth.login.config";
	/*
	 * These are the actions returned by the login module and indicate whether
	 * the flow is a standard redirect to indexPage, a forward to the JAAS referenced page
	 * or an exception
	 */
	public static final String FILTERACTION_FORWARD="loginAction_forward";
	//this is a special case filter action for NTLM auth
	public static final String FILTERACTION_PASSTHROUGH="loginAction_passthru";
	public static final String FILTERACTION_REDIRECT="loginAction_redirect";
	public static final String FILTERACTION_RETURN="loginAction_return";
	public static final String FILTERACTION_GETRESPONSE="loginAction_getResponse";
	//jaasLogin's version of expired credentials
	public static final String JAAS_ERRORPAGE="/jsp/jaasError.jsp";
	public static final String DEFAULT_HOSTAPPSEED="Deliver";
	/**
	 * Same value as FILTERRESPONSE_CONFIGERR, so the default response counts as a configuration
	 * error.
	 */
	public static final String DEFAULT_FILTERRESPONSE="configError";
	public static final String FILTERRESPONSE_CONFIGERR="configError";
	//by default the filter will always check if user is authorized to access application as this enables
	//multi application users. if set to false the filter will not perform authorization checks. if
	//the user is expected to access only one application then it is safe to disable authorization checks..
	public static final String DEFAULT_CHECK_USER_AUTHORIZATION="true";
	public static final String DEFAULT_APPLYUSERPREFERENCES="false";
	public static final String PARAM_SECURE_REDIRECT="afcsrd";
	/*
	---------------------------------------------------------------------
	Campaign will use these constants in communicating with ASMAPI too
	---------------------------------------------------------------------
	*/
	/*
		policy ID user is a member of
	 */
	public static final String API_MANAGER_POLICY_ID="m_policy_id";
	/*
		policy Named user is a member of
	 */
	public static final String API_MANAGER_POLICY_NAME="m_policy_name";
	/*
		partition that is resolved for the current request
	 */
	public static final String API_MANAGER_POLICY_PARTITION_ID= "m_policy_partition_id";
	/*
		user is authenticated
		If this mode is set then Campaign will lookup the user in its
		database and will apply permission settings accordingly.
		If this mode is not set then Campaign may expect to get permission information in user
		parameters defined in the application context.
	 */
	public static final String API_AUTHENTICATION_MODE = "api_auth_mode";
		public static final String API_AUTHENTICATION_MODE_FSSO = "fsso"; //Form based SSO via a commercial Identity Manager solution
		public static final String API_AUTHENTICATION_MODE_MANAGER = "manager";//Username/Password via Manager
		public static final String API_MANAGER_TOKEN="m_tokenId"; //Manager Token parameter returned
	/*
		authentication details are coming from another authentication source. Therefore we should not check the authentication
		password and instead perform some identification based on another parameter may be the token of an IM system.

	*/
			public static final String API_AUTHENTICATION_MODE_EXTERNAL= "external";
	/*
		user details
	 */
	public static final String API_MANAGER_USER_NAME   	="m_user_name";    // the login name of the partition user
	public static final String API_MANAGER_PARTITION_NAME ="m_partition_name";     // the partition name that contains the user
	public static final String API_MANAGER_PARTITION_ID = "m_partition_id";
	public static final String API_MANAGER_USER_ID   	="m_user_id";          // the user ID
	public static final String API_MANAGER_USER_FIRST_NAME = "m_user_first_name";        // the first name of the partition user
	public static final String API_MANAGER_USER_LAST_NAME  = "m_user_last_name";    // the last name of the partition user
	public static final String API_MANAGER_USER_EMAIL     ="m_user_email";       // the email address of the partition user
	public static final String API_MANAGER_USER_LOCALE   	="m_user_locale";      // the locale of the partition user
		public static final String API_MANAGER_USER_PASSWORD    =	"m_user_password";//Password of user
	/*****************************************************************************
	*
	* Denote the start page and the login page here
	 */
	public static final String MAIN_STD_JSP = "main_std.jsp";

	public static final String FAILED_TRIES_UPDATED = "FailedTriesUpdated";

	public static final String YES = "YES";

	public static final String J_SPRING_SECURITY = "j_spring_security_check";

	public static final String kill_Session = "/jsp/KillSession.jsp";

	public static final String FRAMEWORK_LOGIN = "frameworklogin.jsp";

	public static final String REFERER = "Referer";

	/*
	 * for ajax request
	 */
	public static final String ajaxToken = "ajaxToken";

	public static final String REQUEST_FROM_INDEX = "reqFromIndex";
	/*****************************************************************************
	 * Apply URL to redirect to the landing page
	 */
	public static final String MAIN_JSP = "main.jsp";

	public static final String API_MANAGER_USER_DATA = "m_user_data";      // The serialized user map resulting from an attribute request

	public static final String API_CONFIGURATION_DATA = "m_configuration_data";

	/*****************************************************************************
	 *
	 * BlueID Authentication related constants
	 */
	public static final String API_AUTHENTICATION_MODE_BLUEID = "blueid";// OAUTH2 mode BlueID authentication
	public static final String API_BLUEID_TOKEN ="m_blueid_token"; //BlueID Token parameter returned - For Access_Token
	public static final String API_BLUEID_CLIENTID ="m_blueid_clientid"; //BlueID Client Id
	public static final String API_BLUEID_CLIENTSECRET ="m_blueid_secret"; //BlueID Client Secret
	
	/*****************************************************************************
	 *
	 * Forward URL of the no permission page
	 */
	public static final String URL_NO_PERMISSIONS = ProcessBase.prependForwardURL("/jsp/noPermissionPage.jsp");
}
