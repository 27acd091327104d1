/*
 * Handles ListAssignedPolicyRoleIdsForGroup by fetching the policy and role id pairs assigned to
 * one group and returning them encoded in a ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPolicyRoleIdsForGroup extends RequestInterface
{
	public ReqListPolicyRoleIdsForGroup() {
        super("ListAssignedPolicyRoleIdsForGroup");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
		
		String groupIDString = (String)parameters.get("group_id");
        
		// group_id arrives as a string; a missing or non-numeric value makes Long.parseLong throw
		// NumberFormatException before the role manager is queried.
		Collection idpairs = roleManager.getPolicyRoleIdsForGroup(Long.parseLong(groupIDString));
        ResultContainer result = new ResultContainer(idpairs, getAction(), 0, "OK");
        return result.Encode();
   }
}
