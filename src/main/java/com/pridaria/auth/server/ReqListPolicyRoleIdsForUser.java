/*
 * Handles ListAssignedPolicyRoleIdsForUser by fetching the policy and role id pairs assigned to
 * one user and returning them encoded in a ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPolicyRoleIdsForUser extends RequestInterface
{
	public ReqListPolicyRoleIdsForUser() {
        super("ListAssignedPolicyRoleIdsForUser");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
        
		String userIDString = (String)parameters.get("user_id");
        
		// user_id arrives as a string; a missing or non-numeric value makes Long.parseLong throw
		// NumberFormatException before the role manager is queried.
		Collection idpairs = roleManager.getPolicyRoleIdsForUser(Long.parseLong(userIDString));
        ResultContainer result = new ResultContainer(idpairs, getAction(), 0, "OK");
        return result.Encode();
   }
}
