/*
 * Handles ListRolesForApp by returning a fixed pair of roles for one application id and an empty
 * list for any other id, encoded as result-set XML.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForApp extends RequestInterface{
	public ReqListRolesForApp() {
        super("ListRolesForApp");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		String appIDString = (String)parameters.get("app_id");
		
		Collection roleList = new ArrayList();
		Role curRole = null;
		
		// hard coded...
		if(appIDString.equalsIgnoreCase("100")) {
			
			RoleManager roleMgr = RoleManager.getManager();
			curRole = roleMgr.getRole(100);
			roleList.add(curRole);
			curRole = roleMgr.getRole(101);
			roleList.add(curRole);
			
		}
		    
		return ResultSetXmlOutputter.getResultSetXML(getAction(), roleList);
    }
}
