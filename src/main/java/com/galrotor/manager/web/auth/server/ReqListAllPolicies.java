/*
 * Returns every policy from PolicyManager, wrapped in a ResultContainer with code 0 and message
 * "OK" under the ListAllPolicies action and encoded to a string; the request parameters are not
 * read.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.PolicyManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllPolicies extends RequestInterface
{

    public ReqListAllPolicies()
    {
        super("ListAllPolicies");
    }

    public String process(HashMap parameters)
        throws Exception
    {
        PolicyManager policyManager = PolicyManager.getManager();
        Collection policies = policyManager.getAllPolicies();
        ResultContainer result = new ResultContainer(policies, getAction(), 0L, "OK");
        return result.Encode();
    }
}
