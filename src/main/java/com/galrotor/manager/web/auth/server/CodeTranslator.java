/*
 * Turns a numeric status code from RequestInterface into a fixed English message, returning
 * "Unknown status code" for any value not listed.
 */
package com.galrotor.manager.web.auth.server;

public class CodeTranslator 
{
	/**
	 * The text does not depend on the caller's locale; the same code always gives the same string.
	 */
	public static String getText (int code)
	{
		// Switch labels must be compile-time constants with distinct values, so each
		// RequestInterface code used here must be a constant int and no two may be equal, or this
		// class stops compiling.
		switch (code)
		{
		case RequestInterface.CODE_SUCCESS: 
			return "Success";
		case RequestInterface.CODE_INVALID_LOGIN:
			return "Login is invalid";
		case RequestInterface.CODE_INSERT_FAILURE:
			return "Error while inserting into db";
		case RequestInterface.CODE_ACCESS_MAP_FAILURE:
			return "Error while trying to map asm objects";
		case RequestInterface.CODE_OBJECT_ALREADY_EXISTS:
			return "Error because object already exists";
		case RequestInterface.CODE_PASSWORD_EXPIRED:
			return "Password Expired";
		case RequestInterface.CODE_PASSWORD_LENGTH_TOO_SHORT:
			return "Password is too short";
		case RequestInterface.CODE_PASSWORD_NOT_FORMED_PROPERLY:
			return "Password not properly formed";
		case RequestInterface.CODE_USER_LOGIN_REQUIRED:
			return "Valid login required";
		case RequestInterface.CODE_GROUP_NAME_REQUIRED:
			return "Group name required";
		case RequestInterface.CODE_ACTION_NOT_SUPPORTED:
			return "Action not supported";
		case RequestInterface.CODE_EXCEEDED_MAX_PW_TRIES:
			return "Exceeded maximum allowable pw attempts";
		case RequestInterface.CODE_PW_MISSING_NUMERIC_MIN:
			return "Password does not contain minimum number of numerics";
		case RequestInterface.CODE_PW_SAME_AS_LOGIN:
			return "Password cannot be same as login";
		case RequestInterface.CODE_PW_RECENTLY_USED:
			return "Password cannot be reused from before";
		case RequestInterface.CODE_USER_DISABLED:
			return "User logon is disabled";
		case RequestInterface.CODE_PW_MISSING_ALPHA_MIN:
			return "Password does not contain minimum number of letters";
		case RequestInterface.CODE_PW_BLANK:
			return "Password cannot be blank";
		case RequestInterface.CODE_PW_ATTEMPT_FAILED:
			return "Password is incorrect";
		case RequestInterface.CODE_SYSTEM_ERROR:
			return "Internal System Error";
		case RequestInterface.CODE_INVALID_TOKEN:
			return "Invalid Token";
		case RequestInterface.CODE_EXPIRED_TOKEN:
			return "Expired Token";
		case RequestInterface.CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY:
			return "ASM is configured to let LDAP manage the authentication - asm authenticate methods are disabled.";
		case RequestInterface.CODE_DUPLICATE_NAME:
			return "The specified name is in use.";
		case RequestInterface.CODE_DATA_TOO_LONG:
			return "Data exceeds maximum allowed characters";
		case RequestInterface.CODE_INCORRECT_DATE_FORMAT:
			return "Invalid date format";
		case RequestInterface.CODE_INCORRECT_NUMBER_FORMAT:
			return "Invalid number format";
		// Like CODE_SUCCESS, this message reports a state rather than an error.
		case RequestInterface.CODE_PASSWORD_RESET:
			return "Password has been reset";
		case RequestInterface.CODE_PASSWORD_LENGTH_TOO_LONG:
			return "Password is too long";
		case RequestInterface.CODE_PW_MISSING_LOWERCASE_MIN:
			return "Password does not contain minimum number of lowercase letters";
		case RequestInterface.CODE_PW_MISSING_UPPERCASE_MIN:
			return "Password does not contain minimum number of uppercase letters";
		// Unlike its neighbours, this message describes a policy setting, not a password: a letter
		// minimum below the lowercase plus uppercase minimums, e.g. 2 letters required against 1
		// lowercase and 2 uppercase (1 + 2 = 3).
		case RequestInterface.CODE_PW_INVALID_ALPHA_MIN:
			return "Minimum number of letters is less than the minimum lowercase and uppercase letters together";
		case RequestInterface.CODE_PW_MISSING_SPECIAL_MIN:
			return "Password does not contain minimum number of special characters";
		case RequestInterface.CODE_PW_INVALID_SPECIAL:
			return "Password contains special characters that are not allowed";
		// Any int not matched above, including negative values, lands here rather than throwing.
		default:
			return "Unknown status code";
		}
	}
}
