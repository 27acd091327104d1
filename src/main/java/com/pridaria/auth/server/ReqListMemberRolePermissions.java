/*
 * Handles ListMemberRolePermissions by asking UserFunctionsManager for the member role permissions
 * of a partition and application, then returning them as result-set XML. The request is rejected
 * when no parameters arrive at all. A missing partition name yields an empty list rather than an
 * error.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.FunctionManager;
import com.galrotor.management.security.PolicyManager;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.UserFunctionsManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListMemberRolePermissions extends RequestInterface
{

	/**
	 * Manager references are fetched when the instance is created; process uses
	 * UserFunctionsManager directly instead of these.
	 */
	PolicyManager policyMgr_ = PolicyManager.getManager();
	RoleManager roleMgr_ = RoleManager.getManager();
	FunctionManager functionMgr_ = FunctionManager.getManager();
	
	public ReqListMemberRolePermissions() {
        super("ListMemberRolePermissions");
    }

    //
    // process
    //

    public String process(HashMap params) throws Exception
    {
        String result = "";
		
		List resultCol = new ArrayList(); 
        
        
		// A null or empty parameter map fails with AuthorizationException before any lookup is
		// made.
		if(params == null || params.size()==0 )
			throw new AuthorizationException("invalid request");
		
		
		String partName = (String)params.get("partition_name");
        // app_name is not validated and is passed through as is, so it may be null.
        String appName = (String)params.get("app_name");
        
		// without a partition name an empty list is returned
		if(partName != null && !partName.equals("") )
			resultCol = UserFunctionsManager.getManager().getMemberRolePermissions(partName, appName);
        
		// resultCol stays the initial empty ArrayList when partition_name was absent or empty, so
		// the XML is then an empty listing.
		result = ResultSetXmlOutputter.getResultSetXML(getAction(), resultCol);
		return result;
    }
}
