/*
 * Returns the policy role id pairs assigned to one user, fetched from RoleManager by the user_id
 * parameter and encoded in a ResultContainer with status 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPolicyRoleIdsForUser extends RequestInterface
{
    public ReqListPolicyRoleIdsForUser ()
    {
        super("ListAssignedPolicyRoleIdsForUser");
    }

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
        String userIDString = (String) parameters.get("user_id");
        // user_id must parse as a long; a missing or non-numeric value throws
        // NumberFormatException before RoleManager is queried.
        Collection idpairs = roleManager.getPolicyRoleIdsForUser(Long.parseLong(userIDString));
        ResultContainer result = new ResultContainer(idpairs, getAction(), 0, "OK");

        return result.Encode();
    }
}
