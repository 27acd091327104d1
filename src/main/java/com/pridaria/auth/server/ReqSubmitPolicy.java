/*
 * Stores a policy together with its roles through AsmManager and returns the policy in an encoded
 * ResultContainer with code 0 and "OK". The Policy and Role[] objects arrive under the policy_id
 * and role_id keys.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.DuplicateNameException;
import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitPolicy extends RequestInterface {

	public ReqSubmitPolicy() {
		super("SubmitPolicy");
	}

	public String process(HashMap parameters) throws Exception {
		Policy policy = (Policy)parameters.get("policy_id");
		Role[] roles = (Role[])parameters.get("role_id");
		
		// A partition id of zero or below counts as unset. The caller's partition id, looked up by
		// name from CallContext, is written into the policy before submission, so the returned
		// policy carries it.
		if(policy.getPartitionID() <= 0){
			String partitionName = CallContext.getCallerPartitionName();
		    long partitionId = PartitionManager.getManager().getPartitionId(partitionName);
		    policy.setPartitionID(partitionId);
		}

		AsmManager asmManager = AsmManager.getManager();
		
		try{
		    asmManager.submitPolicyWithItsRoles(policy, roles);
		}catch(DuplicateNameException ex){
		    throw new AuthorizationException(ex.getMessage(), CODE_DUPLICATE_NAME, getAction());
		}

		ResultContainer result = new ResultContainer(null, this.getAction(), 0, "OK");
		result.setData(policy);
		return result.Encode();        
	}
}
