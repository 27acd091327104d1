/*
 * Handles ListGroupsForRoleWithSingleFunc. It finds the single-function role for a function id and
 * lists the groups assigned to that role, reading through DAOs rather than the manager classes.
 * The reply is result-set XML, and it is empty when no such role exists.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListGroupsForSingleFunctionRole extends RequestInterface
{
	/**
	 * Both DAOs are obtained once in the constructor and reused by every process call on this
	 * instance.
	 */
	RoleDao roleDao_ = null;
	GroupDao groupDao_ = null;
	
	public ReqListGroupsForSingleFunctionRole() {
        super("ListGroupsForRoleWithSingleFunc");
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

		Role role = roleDao_.getSingleFunctionRole(functionId);

		if(role != null) {
			List grpList = groupDao_.getGroupsForRole(role.getID());	
			return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
		}

		// Reached when no single-function role exists for func_id: the reply is an empty list in
		// the same XML shape, not an error.
		List emptyList = new ArrayList();
		return ResultSetXmlOutputter.getResultSetXML(getAction(), emptyList);
    }
}
