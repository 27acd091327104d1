/*
 * Returns as XML the partitions a user belongs to. It loads every role of user_id, keeps only
 * partition-type roles, and converts each one to the legacy partition form through SecurityAdapter
 * before output.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListPartitionsForUser extends RequestInterface
{
    public ReqListPartitionsForUser ()
    {
    	super("ListPartitionsForUser");
    }

    public String process(HashMap parameters) throws Exception 
    {
		String userIDString = (String) parameters.get("user_id");
    	RoleManager rm = RoleManager.getInstance();
    	// A missing or non-numeric user_id makes Long.parseLong throw NumberFormatException.
    	List<Role> userRoles = rm.getAllRolesForUser(Long.parseLong(userIDString));    	
    	List partitions = new ArrayList();
    	for (Role role  : userRoles ) {
    		// 100 is the partition role type
    		if (role.getType() == Role.ROLETYPE_PARTITION) {
    			partitions.add(SecurityAdapter.convertToOldPartition(role));
    		}
    	}
        return ResultSetXmlOutputter.getResultSetXML (getAction(), partitions);    	
    }
}
