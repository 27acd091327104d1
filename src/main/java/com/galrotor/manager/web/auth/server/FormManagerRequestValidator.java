package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.exceptions.AMSFormException;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.forms.FormLogin;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/***
 * FormManagerRequestValidator is a class that validates the requests from the customer and prevents parameters tampering.
 */
public class FormManagerRequestValidator {

	private static List<String> userAllowedEditParam  = new ArrayList<String>();
	private static Logger logger =
            Logger.getLogger(FormManagerRequestValidator.class.getName());

 	static {
 		userAllowedEditParam.add("2");
 		userAllowedEditParam.add("9");
 		userAllowedEditParam.add("5");
 		userAllowedEditParam.add("6");
 		userAllowedEditParam.add("7");
 		userAllowedEditParam.add("1");
 		userAllowedEditParam.add("8");

 	}

 	private FormManagerRequestValidator() {}

    /***
     * This method validates the incoming requests for user form operations and determines whether
     * the request is valid if the parameter tampering is done.
     * @param request HttpServletRequest object
     * @return boolean
     */
    public static boolean validateUserIDRequest(HttpServletRequest request) {
    	boolean adminFlag = FormLogin.isAdminUser(request);
    	if (adminFlag) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Admin User Request " +
    					"Ignoring the validation");
    		}
    		return true;
    	}
    	boolean userIdAccepted;
    	userIdAccepted = compareUserIDs(request);
    	if (logger.isDebugEnabled()) {
    		logger.debug("User Request validation complete and result is:- " +
    				userIdAccepted);
    	}

    	return userIdAccepted;
    }


    /***
     * This method validates the incoming requests for user form operations and determines whether
     * the request is valid if the parameter tampering is done. In this case the request has
     * parameter named edit in addition to other which decides which updates operation
     * has to be performed.
     * @param request HttpServletRequest object
     * @return boolean
     */

    public static boolean validateUserIDEditRequest(HttpServletRequest request) {
    	boolean adminFlag = FormLogin.isAdminUser(request);
    	if(adminFlag) {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Admin User Request " +
    					"Ignoring the validation");
    		}
    		return true;
    	}

    	boolean finalFlag = false;
    	if (logger.isDebugEnabled()) {
			logger.debug("User Request received starting the validation");
		}
    	boolean userIdAccepted;
    	userIdAccepted = compareUserIDs(request);
    	if (userIdAccepted) {
    		finalFlag = checkAllowedEditParamOperation(request);
    	} else {
    		if (logger.isDebugEnabled()) {
    			logger.debug("user ID is not present in the request or " +
    					"it doesn't match");
    		}
    		finalFlag = false;
    	}
    	if (logger.isDebugEnabled()) {
			logger.debug("User Request validation complete and result is:- " +
					finalFlag);
		}
    	return finalFlag;
    }

    /**
     * This methods checks if the edit=(operation) parameter is present in the request and is
     * allowed to be edited by the logged in user.
     * @param request HttpServletRequest object
     * @return boolean
     */
    private static boolean checkAllowedEditParamOperation(HttpServletRequest request) {

    	String mode = request.getParameter("edit");
    	if (mode != null && mode.trim().length() > 0) {
    		mode = mode.trim();
    		return userAllowedEditParam.contains(mode);
    	} else {
    		return true;
    	}

    }

    /**
     * Methods compares the username value in the service request with the logged in user.
     * @param request HttpServletRequest
     * @return boolean
     */

    private static boolean compareUserIDs(HttpServletRequest request) {
    	String requestUserId = request.getParameter("user_id");
    	if (requestUserId == null) {
    		requestUserId = request.getParameter("userID");
    	}
    	if (requestUserId != null) {
	    		USMUser loggedInUser = null;
				try {
					loggedInUser = FormLogin.getLoggedInUser(request);
				} catch (AMSFormException e) {
					logger.error("Exception while getting the user id for the logged in user returning :- false ",e);
					return false;
				}
				if (loggedInUser != null) {
					String userId = loggedInUser.getUserId();
					if (userId != null && userId.equalsIgnoreCase(requestUserId)) {
						if (logger.isDebugEnabled()) {
							logger.debug("Request parameters contains user Id " +
									"returning validation result:- true");
						}
						return true;
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("The user request has changed userId value " +
									"returning false");
						}
						return false;
					}
				}
				return false;
    	}
    	if (logger.isDebugEnabled()) {
			logger.debug("Request parameters doesn't contain any user Id " +
					" returning true");
		}
    	return true;
    }


}
