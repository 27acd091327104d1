/*
 * Handles the SubmitPermissions action: the role_id parameter must already hold a PermissionBean
 * array. That array goes unchanged to AsmManager.submitPermissions, and an OK result container is
 * then encoded and returned.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitPermissions 
    extends RequestInterface 
{
	
	public ReqSubmitPermissions() {
		super("SubmitPermissions");
	}
	
	public String process(HashMap parameters) throws Exception {
		
		PermissionBean[] permissions = (PermissionBean[])parameters.get("role_id");
		
		AsmManager asmManager = AsmManager.getManager();

		asmManager.submitPermissions(permissions);
	    
	    ResultContainer result = new ResultContainer(null, this.getAction(), 0L, "OK");

	    return result.Encode();
	}
}
