/*
 * Handles the MapGroupsToRoleWithSingleFunc action: it finds the role tied to one function id,
 * sets that role's groups from the requested group names through the role DAO, and returns a
 * success message.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;

import java.util.HashMap;

public class ReqMapGroupsToSingleFunctionRole
    extends RequestInterface 
{
	
	RoleDao roleDao_ = DaoFactory.getRoleDao();

	public ReqMapGroupsToSingleFunctionRole() {
		super("MapGroupsToRoleWithSingleFunc");
	}
	
	public String process(HashMap parameters) throws Exception {
		
		String groupNames = (String)parameters.get("group_name");
		String funcId = (String)parameters.get("func_id");
		
    	// func_id must be a numeric string; if it is missing or malformed, parseLong throws before
    	// any group change is made.
    	Role role = roleDao_.getSingleFunctionRole(Long.parseLong(funcId));
    	
		
		if(groupNames != null)
			roleDao_.setGroupsByNameForRole(role.getID(), groupNames);

		return ResponseUtils.getSuccessMessage(getAction());
		
	}
	

}
