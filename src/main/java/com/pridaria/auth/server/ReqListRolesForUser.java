/*
 * Handles ListRolesForUser by fetching the roles of one user and returning them encoded in a
 * ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForUser extends RequestInterface
{
	public ReqListRolesForUser() {
        super("ListRolesForUser");
    }


    public String process(HashMap parameters) throws Exception
    {
         RoleManager roleManager = RoleManager.getManager();
		
		String userIDString = (String)parameters.get("user_id");
        
		// user_id must be a numeric string, or Long.parseLong throws NumberFormatException. The
		// second argument is passed as false.
		Collection roles = roleManager.getRolesForUser(Long.parseLong(userIDString),false);
        ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
		return result.Encode();
  }
 
}
