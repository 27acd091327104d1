/*
 * Handles the RemoveUser action by deleting the user named in user_login through UserManager and
 * returning a success message.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.UserManager;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqRemoveUser
    extends RequestInterface {
    
    private static Logger logger = Logger.getLogger(ReqRemoveUser.class);

    UserManager userManager_ = UserManager.getManager();

    public ReqRemoveUser() {
        super("RemoveUser");
    }
	
	public String process(HashMap parameters)
	    throws Exception 
	{
	    // The guard skips building the message, which contains every parameter value, when trace
	    // logging is off.
	    if(logger.isTraceEnabled()) logger.trace("Entering process(" +parameters +")...");
	    
		String userName = (String)parameters.get("user_login");	
		userManager_.deleteUser(userName);
	
		return ResponseUtils.getSuccessMessage(getAction());
	}
}
