/*
 * Handles ListAllRoles by fetching every role from the role manager and returning it encoded in a
 * ResultContainer labelled with the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllRoles extends RequestInterface
{
	public ReqListAllRoles() {
        super("ListAllRoles");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
        
		Collection roles = roleManager.getAllRoles();        
        // Status 0 and message OK mark the reply as successful.
        ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();
   }
}
