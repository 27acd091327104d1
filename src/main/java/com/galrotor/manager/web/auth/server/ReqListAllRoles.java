/*
 * Returns every role from the RoleManager of the older management package, wrapped in a
 * ResultContainer with code 0 and "OK" under ListAllRoles; parameters are not read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllRoles extends RequestInterface
{

    public ReqListAllRoles()
    {
        super("ListAllRoles");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
        Collection roles = roleManager.getAllRoles();
        ResultContainer result = new ResultContainer(roles, getAction(), 0L, "OK");
        return result.Encode();
    }
}
