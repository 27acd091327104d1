/*
 * Handles ListGroupsNotForRoleWithSingleFunc. It finds the single-function role for a function id
 * and lists the groups not assigned to that role. DAOs fetched in the constructor do the reads,
 * and the result is returned as result-set XML.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.HashMap;
import java.util.List;

public class ReqListGroupsNotForSingleFunctionRole extends RequestInterface
{
	/**
	 * DAOs obtained once at construction and shared by every process call on this instance.
	 */
	RoleDao roleDao_ = null;
	GroupDao groupDao_ = null;
	
	public ReqListGroupsNotForSingleFunctionRole() {
        super("ListGroupsNotForRoleWithSingleFunc");
        roleDao_ = DaoFactory.getRoleDao();
		groupDao_ = DaoFactory.getGroupDao();
    }
	
	

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
		// func_id arrives as a string; a missing or non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		long functionId = Long.parseLong((String)parameters.get("func_id"));
		// Requires a single-function role to exist for func_id, because its id is read on the next
		// line to select the excluded groups.
		Role role = roleDao_.getSingleFunctionRole(functionId);
		List grpList = groupDao_.getGroupsNotForRole(role.getID());			
		return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
    }
}
