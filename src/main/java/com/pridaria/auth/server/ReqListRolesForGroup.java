/*
 * Handles ListRolesForGroup by fetching the roles of one group and returning them encoded in a
 * ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForGroup extends RequestInterface
{
	public ReqListRolesForGroup() {
        super("ListRolesForGroup");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
		
		String groupIDString = (String)parameters.get("group_id");
        
		// group_id must be a numeric string, or Long.parseLong throws NumberFormatException. The
		// second argument is passed as false.
		Collection roles = roleManager.getRolesForGroup(Long.parseLong(groupIDString),false);
        ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();
   }
}
