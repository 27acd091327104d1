/*
 * Fetches a role using the numeric role_id parameter from the role manager and returns it encoded
 * in an OK result container with code 0.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqGetRoleById extends RequestInterface
{
    
    public ReqGetRoleById()
    {
        super( "GetRoleById" );
    }


    public String process (HashMap parameters) throws Exception
    {
        String roleIdAsString = (String) parameters.get("role_id");
        // The role_id value must be a decimal long, or parseLong throws before any lookup happens.
        long roleId = Long.parseLong(roleIdAsString);
        RoleManager roleManager = RoleManager.getManager();
        Role role = roleManager.getRole(roleId);
        ResultContainer result = new ResultContainer(role, getAction(), 0L, "OK");
        return result.Encode();
    }

}
