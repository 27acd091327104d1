/*
 * Passes the PermissionBean array stored under role_id to AsmManager in one submitPermissions call
 * and returns an encoded OK result with code 0.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.AsmManager;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.HashMap;

public class ReqSubmitPermissions extends RequestInterface {

	public ReqSubmitPermissions() {
		super("SubmitPermissions");
	}

	public String process(HashMap parameters) throws Exception {
		// The map must already hold a PermissionBean[] under role_id; any other type throws
		// ClassCastException.
		PermissionBean[] permissions = (PermissionBean[])parameters.get("role_id");

		AsmManager asmManager = AsmManager.getManager();
		asmManager.submitPermissions(permissions);

		ResultContainer result = new ResultContainer(null, this.getAction(), 0, "OK");
		return result.Encode();        


	}
}
