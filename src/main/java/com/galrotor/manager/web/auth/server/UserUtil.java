/*
 * Resolves a numeric user id from a request parameter map: a non-empty user_id string is parsed
 * directly; otherwise the login under the given key is looked up through UserManager and that
 * user's id is returned.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.utils.StringUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class UserUtil
{
	private static Logger logger	= Logger.getLogger(UserUtil.class);
	
	public static long getUserID(Map parameters) throws DbAccessException, DatamodelException
	{
		// Uses user_login as the login key.
		return getUserID(parameters, "user_login");
	}
	public static long getUserID(Map parameters, String userLoginParam) throws DbAccessException, DatamodelException
	{
		long userId;
		String userIDString = (String)parameters.get("user_id");
		// user_id wins when both are present, and a non-numeric value makes Long.parseLong throw
		// NumberFormatException. Map values must be Strings, or the cast throws
		// ClassCastException.
		if (StringUtil.isEmpty(userIDString))
		{
			//check if name was provided
			String userLogin = (String)parameters.get(userLoginParam);
			if (StringUtil.isEmpty(userLogin))
				throw new IllegalArgumentException("Error: Neither UserID nor UserLogin was provided in request parameters.");
			
			//get user by login to get id					
			userId = UserManager.getInstance().getUserByName(userLogin).getId();
		}
		else
		{
			//if we have ID we just parse it
			userId = Long.parseLong(userIDString);
		}
		
		if (logger.isDebugEnabled())
			logger.debug("getUserID(): userID: " + userId);
		
	
		return userId;
	}
}
