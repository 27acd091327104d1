/*
 * Returns the policy role id pairs assigned to one group, fetched from RoleManager by the group_id
 * parameter and encoded in a ResultContainer with status 0 and message OK.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListPolicyRoleIdsForGroup extends RequestInterface
{
    public ReqListPolicyRoleIdsForGroup ()
    {
        super("ListAssignedPolicyRoleIdsForGroup");
    }

    public String process(HashMap parameters) throws Exception
    {
        RoleManager roleManager = RoleManager.getManager();
        String groupIDString = (String) parameters.get("group_id");
        // group_id must parse as a long; a missing or non-numeric value throws
        // NumberFormatException before any lookup.
        Collection idpairs = roleManager.getPolicyRoleIdsForGroup(Long.parseLong(groupIDString));
        ResultContainer result = new ResultContainer(idpairs, getAction(), 0, "OK");

        return result.Encode();
    }
}
