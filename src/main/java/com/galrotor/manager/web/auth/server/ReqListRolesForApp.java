/*
 * Lists roles for an application id as result-set XML: app_id 100 yields roles 100 and 101 in that
 * order, and any other value yields an empty list.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Role;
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
		// The comparison is on the raw string, so 0100 does not match; a missing app_id makes this
		// call throw NullPointerException.
		if (appIDString.equalsIgnoreCase("100"))
		{
			RoleManager roleMgr = RoleManager.getManager();
			Role curRole = roleMgr.getRole(100);
			roleList.add(curRole);
			curRole = roleMgr.getRole(101);
			roleList.add(curRole);
		}
        return ResultSetXmlOutputter.getResultSetXML (getAction(), roleList);    	
    }
}
