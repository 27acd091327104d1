/*
 * Holds string constants for the security code: dotted keys for authentication, sign-on filter,
 * login-context and logout failures, then readable text pieces for log lines and error messages.
 */
package com.galrotor.manager.security;

public interface AffiniumMessages {

	/**
	 * These first five fields have no public modifier, but as interface fields they are still
	 * public static final constants.
	 */
	static final String AFFINIUM_AUTHENTICATION_RESOURCE_ERROR="affinium.authentication.resource.error";
	static final String AFFINIUM_AUTHENTICATION_FAILURE="affinium.asm.authenticationFailure";
	static final String AFFINIUM_FILTER_INIT_ERROR="affinium.filter.signon.initFailure";
	static final String AFFINIUM_LOGIN_CONTEXT_INIT_ERROR="affinium.login.context.init.error";
	static final String AFFINIUM_LOGOUT_FAILED="affinium.logout.failed";

	/**
	 * Prefixes that end in '=' or ':' so a value can be appended; FROM_IP also starts with a space
	 * so it can follow earlier text directly.
	 */
	public final static String INCOMING_URL = "Incoming URI=";
	public final static String PRINCIPAL = "Principal=";
	public final static String SETTING_USER_LOCALE = "Setting User Locale to :";
	public final static String TOKEN_VALIDATION_SUCCESSFULL = "Token Validation Successful";
	public final static String FROM_IP =" FROM_ IP :" ;
	public final static String TOKEN_VALIDATION="Validating Incoming Token "; 
	public final static String DEFAULTING_TO_JVM_LOCALE= "Defaulting to jvm locale :";

	/**
	 * Fixed error texts; ERR_INVALID_PARAMS ends with ': ' so the bad parameters can be appended.
	 */
	public final static String ERR_INVALID_INITPARAMS="Error initializing AffiniumUser object, invalid init params";
	public final static String ERR_INVALID_AFFUSR="AffiniumUser object is not valid";
	public final static String ERR_INVALID_USR="Invalid user";
	public final static String ERR_INVALID_FUNCTION="Invalid function";
	public final static String ERR_INVALID_PARAMS="Invalid params: ";
	public final static String ERR_CONFIGINIT="Configuration initialization error";
}
