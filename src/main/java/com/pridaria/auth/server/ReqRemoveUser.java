/*
 * Deletes a user named by the user_login parameter through a UserManager obtained when the request
 * object is created, and returns a standard success message.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.UserManager;

import java.util.HashMap;

public class ReqRemoveUser extends RequestInterface {
	UserManager userManager_ = UserManager.getManager();
	
	
	public ReqRemoveUser() {
		super("RemoveUser");
	}

	public String process(HashMap	parameters) throws Exception {
		String userName = ((String)parameters.get("user_login"));
		userManager_.deleteUser(userName);
		return ResponseUtils.getSuccessMessage(getAction());
	}

}
