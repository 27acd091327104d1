/*
 * Handles ListAllPolicyPermissions by listing the function permissions attached to one policy and
 * returning them encoded in a ResultContainer with status 0 and message OK.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class ReqListAllPolicyPermissions extends RequestInterface
{
	public ReqListAllPolicyPermissions() {
        super("ListAllPolicyPermissions");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		ResultContainer result;
        
		// policy_id is cast straight to Long, so the caller must supply a Long object rather than
		// a numeric string; handlers that call Long.parseLong expect a string.
		Long policyId  = (Long)parameters.get("policy_id");
		
		FunctionManager functionManager = FunctionManager.getManager();
		
		List permissions = functionManager.getAllFunctionPermissionsByPolicy(policyId);
		
		result = new ResultContainer(permissions, this.getAction(), 0, "OK");
		
	    return result.Encode();
   }
}
