/*
 * Lists the roles attached to one policy, looked up by the numeric policy_id parameter and encoded
 * in a ResultContainer with status 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForPolicy extends RequestInterface
{
    public ReqListRolesForPolicy ()
    {
        super("ListRolesForPolicy");
    }

    public String process(HashMap parameters) throws Exception
    {
        String policyId = (String) parameters.get("policy_id");
        RoleManager roleManager = RoleManager.getManager();
        // policy_id must be a decimal long; a missing or non-numeric value throws
        // NumberFormatException before RoleManager is queried.
        Collection roles = roleManager.getRolesByPolicy(Long.parseLong(policyId));
        ResultContainer result = new ResultContainer(roles, getAction(), 0, "OK");
        return result.Encode();
    }
}
