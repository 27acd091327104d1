package com.galrotor.manager.web.auth.server;

public class CodeTranslator 
{
	public static String getText (int code)
	{
		switch (code)
		{
		case 0: 
			return "Success";
		case -1001:
			return "Login is invalid";
		case -1002:
			return "Error while inserting into db";
		case -1003:
			return "Error while trying to map asm objects";
		case -1004:
			return "Error because object already exists";
		case -1005:
			return "Password Expired";
		case -1006:
			return "Password is too short";
		case -1007:
			return "Password not properly formed";
		case -1008:
			return "Valid login required";
		case -1009:
			return "Group name required";
		case -1010:
			return "Action not supported";
		case -1011:
			return "Exceeded maximum allowable pw attempts";
		case -1012:
			return "Password does not contain minimum number of numerics";
		case -1013:
			return "Password cannot be same as login";
		case -1014:
			return "Password cannot be reused from before";
		case -1015:
			return "User logon is disabled";
		case -1016:
			return "Password does not contain minimum number of letters";
		case -1018:
			return "Password cannot be blank";
		case -1019:
			return "Password is incorrect";
		case -1020:
			return "Internal System Error";
		case -1021:
			return "Invalid Token";
		case -1022:
			return "Expired Token";
		case -1023:
			return "ASM is configured to let LDAP manage the authentication - asm authenticate methods are disabled.";
		case -1024:
			return "The specified name is in use.";
		case -1025:
			return "Data exceeds maximum allowed characters";
		case -1026:
			return "Invalid date format";
		case -1027:
			return "Invalid number format";
		case -1028:
			return "Password has been reset";
		case -1029:
			return "Password is too long";
		case -1030:
			return "Password does not contain minimum number of lowercase letters";
		case -1031:
			return "Password does not contain minimum number of uppercase letters";
		case -1032:
			return "Minimum number of letters is less than the minimum lowercase and uppercase letters together";
		case -1033:
			return "Password does not contain minimum number of special characters";
		case -1034:
			return "Password contains special characters that are not allowed";
		default:
			return "Unknown status code";
		}
	}
}
