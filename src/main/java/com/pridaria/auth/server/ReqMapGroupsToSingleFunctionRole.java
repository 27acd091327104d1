package com.pridaria.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;

import java.util.HashMap;

/**
 * AuthServer API implementation for MapGroupsToRoleWithSingleFunc.
 * This function will not use stored procedure but calling directly to DAO class
 */
public class ReqMapGroupsToSingleFunctionRole extends RequestInterface {

	RoleDao roleDao_ = DaoFactory.getRoleDao();
	public ReqMapGroupsToSingleFunctionRole() 
   {
      super("MapGroupsToRoleWithSingleFunc");
   }
   
   
	/**
	 * Handles the request to map groups to role with single function.
	 * Required information in parameters :
	 * group name
	 * function id
	 * 
	 * Algorithm:
	 * look up the single-function role of the function
	 * set the named groups on that role
	 * send back a success message
	 * 
	 */
   public String process(HashMap parameters) throws Exception 
   {
      String groupNames    = (String)parameters.get("group_name");
      String funcId  = (String)parameters.get("func_id");
   
      // look up the role that holds only this function
      Role role = roleDao_.getSingleFunctionRole(Long.parseLong(funcId));
      // With no group_name the role is left as it is and success is still reported.
      if (groupNames != null) 
      {
         roleDao_.setGroupsByNameForRole(role.getID(), groupNames);
      }
      return ResponseUtils.getSuccessMessage(getAction());
   }
}
