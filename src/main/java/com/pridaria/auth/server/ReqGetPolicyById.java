/*
 * Fetches a policy using the numeric policy_id parameter through the policy manager and returns it
 * in an OK result container with code 0.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PolicyManager;
import com.galrotor.management.security.datamodel.Policy;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqGetPolicyById extends RequestInterface
{   
    public ReqGetPolicyById()
    {
       super( "GetPolicyById" );
    }

    public String process (HashMap parameters) throws Exception
    {
        String policyIdAsString = (String) parameters.get("policy_id");
        // A missing or non-numeric policy_id throws NumberFormatException before the manager is
        // called.
        long policyId = Long.parseLong(policyIdAsString);
        PolicyManager policyManager = PolicyManager.getManager();
        Policy policy = policyManager.getPolicy(policyId);
        ResultContainer result = new ResultContainer(policy, getAction(), 0L, "OK");
        return result.Encode();
    }
}
