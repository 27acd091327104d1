/*
 * Returns the function permissions of the policy given by policy_id, from FunctionManager, wrapped
 * in a ResultContainer with code 0 and message "OK".
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqListAllPolicyPermissions extends RequestInterface
{

    public ReqListAllPolicyPermissions()
    {
        super("ListAllPolicyPermissions");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        // policy_id must already be a Long object, since a String value throws ClassCastException;
        // the value, null included, goes to FunctionManager unchanged.
        Long policyId = (Long)parameters.get("policy_id");
        FunctionManager functionManager = FunctionManager.getManager();
        List permissions = functionManager.getAllFunctionPermissionsByPolicy(policyId);
        ResultContainer result = new ResultContainer(permissions, getAction(), 0L, "OK");
        return result.Encode();
    }
}
