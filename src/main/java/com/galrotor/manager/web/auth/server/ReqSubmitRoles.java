/*
 * Saves an array of roles into a container identified by type and id, turns a duplicate name into
 * an AuthorizationException with CODE_DUPLICATE_NAME, and returns the roles encoded in an OK
 * result container.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.DuplicateNameException;
import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitRoles 
    extends RequestInterface 
{

	public ReqSubmitRoles() {
		super("SubmitRoles");
	}
	
	public String process(HashMap parameters) throws Exception {
		
		// Unboxing from Long means a missing contaner_type key throws NullPointerException; the
		// keys must be spelled exactly as shown.
		long containerType = (Long)parameters.get("contaner_type");
		long containerId = 0L;
		// Type 1 uses the caller's partition as the container and ignores contaner_id; any other
		// type reads the id from the parameters.
		if(containerType == 1L)
		{
			String partitionName = CallContext.getCallerPartitionName();
			containerId = PartitionManager.getManager().getPartitionId(partitionName);
		}
		else
			containerId = (Long)parameters.get("contaner_id");
		
		Role[] roles = (Role[])parameters.get("role_id");
		
		
		AsmManager asmManager = AsmManager.getManager();

		try {
			asmManager.submitRoles(containerType, containerId,roles);
		}
		catch(DuplicateNameException e) {
			throw new AuthorizationException(e.getMessage(), CODE_DUPLICATE_NAME, getAction());
		}
	    
	    ResultContainer result = new ResultContainer(null, this.getAction(), 0L, "OK");
	    result.setData(roles);
	    
	    return result.Encode();
	}
	
}
