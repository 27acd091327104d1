/*
 * Lists as XML the roles of one application. Role ids come from the manager.security RoleManager
 * for app_id, and each role is then reloaded by the same id through the management.security
 * RoleManager, so the output holds that package's role objects in the order of the first list.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ReqListRolesForApp extends RequestInterface
{
    public ReqListRolesForApp ()
    {
    	super("ListRolesForApp");
    }

    public String process(HashMap parameters) throws Exception 
    {
		String appIDString = (String) parameters.get("app_id");
		Collection roleList = new ArrayList();
		// the roles of the application; a missing or non-numeric app_id throws here.
		RoleManager roleMgr = RoleManager.getManager();
		for (com.galrotor.manager.security.datamodel.Role appRole : com.galrotor.manager.security.RoleManager.getInstance().getAllRolesForApplication(Integer.parseInt(appIDString)))
		{
			roleList.add(roleMgr.getRole(appRole.getId()));
		}
        return ResultSetXmlOutputter.getResultSetXML (getAction(), roleList);    	
    }
}
