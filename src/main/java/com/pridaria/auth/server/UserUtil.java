package com.pridaria.auth.server;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.UserManager;

import java.util.Map;

/**
 * Provides utility methods for processing users in requests.
 */
public class UserUtil {

    /**
     * Get user ID from request parameters.
     * 
     * <em>Note: This method assumes the USER_LOGIN param key is "user_login".</em>
     * 
     * @param parameters Map of command parameters.
     * @return User ID represented by given parameters.
     * @throws DbAccessException If database cannot be accessed to look up user from given user login
     * parameter.
     * @throws DatamodelException If user not found for given user login parameter.
     * @throws IllegalArgumentException If neither USER_ID nor USER_LOGIN (assumed to be "user_login"
     * param key) parameters were provided.
     */
    public static long getUserID( Map parameters ) throws DbAccessException, DatamodelException {
    	// The login key is fixed here; callers whose login parameter has another name must use the
    	// two-argument overload.
    	return getUserID(parameters,"user_login");
    }
    
    /**
     * Get user ID from request parameters.
     * You can override the name of the parameter to be used as user login.
     * @param parameters Map of command parameters.
     * @param userLoginParamName - Name of user login parameter to be used.
     * @return User ID represented by given parameters.
     * @throws DbAccessException If database cannot be accessed to look up user from given user login
     * parameter.
     * @throws DatamodelException If user not found for given user login parameter.
     * @throws IllegalArgumentException If neither USER_ID nor USER_LOGIN parameters were provided.
     */
    public static long getUserID( Map parameters, String userLoginParamName ) throws DbAccessException, DatamodelException {
    	long userID;
    	// The "user_id" key is always read first and wins over any login value, so a request
    	// carrying both never hits the database.
    	String userIDString = (String)parameters.get("user_id");
    	
        // If user ID was set, use it.
        if (StringUtil.isEmpty(userIDString)) {
            // Otherwise look up user based on login name.
            String userLogin = (String)parameters.get(userLoginParamName);
            // If login name not set, throw exception.
            if (StringUtil.isEmpty(userLogin)) {
            	// Thrown only when both values are null or empty, so an empty "user_id" still
            	// falls through to the login lookup.
            	throw new IllegalArgumentException("Error: Neither UserID nor UserLogin was provided in request parameters.");
            }
            // A missing user surfaces as a DatamodelException from the manager; this method adds
            // no handling of its own.
            userID = UserManager.getManager().getUserID(userLogin);
        }
        else {
            // A non-numeric or out-of-range "user_id" throws NumberFormatException here, which is
            // not among the declared exceptions.
            userID = Long.parseLong(userIDString);
        }

        return userID;
    }
    
}
