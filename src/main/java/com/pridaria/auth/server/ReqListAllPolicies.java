/*
 * Handles ListAllPolicies by fetching every policy and returning it encoded in a ResultContainer
 * that carries the action name.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PolicyManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.Collection;
import java.util.HashMap;

public class ReqListAllPolicies extends RequestInterface
{
	public ReqListAllPolicies() {
        super("ListAllPolicies");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		PolicyManager policyManager = PolicyManager.getManager();
		
		Collection policies = policyManager.getAllPolicies();
		// Status 0 with message OK is the success form used by the ResultContainer-based handlers;
		// Encode() turns the container into the reply string.
		ResultContainer result = new ResultContainer(policies, this.getAction(), 0, "OK");
		
		return result.Encode();
    }

}
