/*
 * Submits a Role array to one container through AsmManager and returns the same array in an
 * encoded ResultContainer with code 0 and "OK".
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.DuplicateNameException;
import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitRoles extends RequestInterface {

	public ReqSubmitRoles() {
		super("SubmitRoles");
	}

	public String process(HashMap parameters) throws Exception {
		// The cast unboxes to long, so a missing contaner_type throws NullPointerException.
		long containerType = (Long)parameters.get("contaner_type");
		long containerId   = 0;

		// Type 1 takes the container id from the caller's partition name. Any other type reads
		// contaner_id, so type 2 with contaner_id 15 submits to container 15.
		if(containerType == 1){
			String partitionName = CallContext.getCallerPartitionName();
			containerId          = PartitionManager.getManager().getPartitionId(partitionName);
		} else {
			containerId = (Long)parameters.get("contaner_id");
		}

		Role[] roles = (Role[])parameters.get("role_id");

		AsmManager asmManager = AsmManager.getManager();
		
		try{
		    asmManager.submitRoles(containerType, containerId, roles);
		}catch(DuplicateNameException ex){
		    throw new AuthorizationException(ex.getMessage(), CODE_DUPLICATE_NAME, getAction());
		}

		ResultContainer result = new ResultContainer(null, this.getAction(), 0, "OK");
		result.setData(roles);
		return result.Encode();        
	}
}
