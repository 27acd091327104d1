/*
 * Lists the roles of one user, looked up by the numeric user_id parameter and encoded in a
 * ResultContainer with status 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForUser extends RequestInterface
{
    public ReqListRolesForUser ()
    {
    	super("ListRolesForUser");
    }

    public String process(HashMap parameters) throws Exception 
    {
    	RoleManager roleManager = RoleManager.getManager();    	
		String userIDString = (String) parameters.get("user_id");		
    	// user_id must parse as a long, or NumberFormatException is thrown; the second argument to
    	// getRolesForUser is always false here.
    	Collection roles = roleManager.getRolesForUser(Long.parseLong(userIDString), false);
    	ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();    	
    }
}
