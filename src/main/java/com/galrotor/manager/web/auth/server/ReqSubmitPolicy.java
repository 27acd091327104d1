/*
 * Saves a policy together with its roles, both passed as objects in the parameter map rather than
 * as strings. A policy without a positive partition id is given the caller's partition first. A
 * duplicate name becomes an AuthorizationException carrying CODE_DUPLICATE_NAME. The saved policy
 * is returned encoded in an OK result container.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.DuplicateNameException;
import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitPolicy 
    extends RequestInterface 
{

	public ReqSubmitPolicy() {
		super("SubmitPolicy");
	}
	
	public String process(HashMap parameters) throws Exception {
		
		Policy policy = (Policy)parameters.get("policy_id");
    	Role[] roles = (Role[])parameters.get("role_id");
    	
    	// Zero or negative means unset; for example, 0 is replaced by the id of the caller's
    	// partition.
    	if(policy.getPartitionID() <= 0L)
    	{
    		String partitionName = CallContext.getCallerPartitionName();
    		long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
    		policy.setPartitionID(partitionId);
    	}
		
		AsmManager asmManager = AsmManager.getManager();

		try {
			asmManager.submitPolicyWithItsRoles(policy,roles);
		}
		catch(DuplicateNameException e) {
			throw new AuthorizationException(e.getMessage(), CODE_DUPLICATE_NAME, getAction());
		}
	    
	    ResultContainer result = new ResultContainer(null, this.getAction(), 0L, "OK");
	    result.setData(policy);
	    
	    return result.Encode();
	}
}
