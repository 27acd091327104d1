/*
 * Loads a role by its numeric id and returns it encoded as a result container with status 0 and
 * "OK".
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqGetRoleById extends RequestInterface
{
    /**
	 * Perform setup tasks.
	 */
	public ReqGetRoleById()
	{
		super("GetRoleById");
	}
	
	
	public String process(HashMap parameters) throws Exception 
	{
	    String roleIdAsString =  (String) parameters.get("role_id");
	    // A missing or non-numeric role_id throws NumberFormatException before the lookup.
	    long roleId = Long.parseLong(roleIdAsString);
	    
	    RoleManager roleManager = RoleManager.getInstance();
	    Role role = roleManager.getRole(roleId);
	    
        ResultContainer result = new ResultContainer(role, this.getAction(), 0L, "OK");
        return result.Encode();
	}
}
