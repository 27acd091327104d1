/*
 * Returns, as XML under the action name, the role permissions a user holds in a partition for an
 * application, fetched through the user-functions manager. A null or empty parameter map is
 * rejected, while a missing user or partition yields XML for an empty list instead of an error.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.PolicyManager;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.UserFunctionsManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AuthServer API implementation for ListUserRolePermissions
 */
public class ReqListUserRolePermissions extends RequestInterface {

	private static final Logger logger = Logger.getLogger(ReqListUserRolePermissions.class);
	
	PolicyManager policyMgr_ = PolicyManager.getManager();
	UserFunctionsManager usrFuncMgr_ = UserFunctionsManager.getManager();
	RoleManager roleMgr_ = RoleManager.getManager();
	
	public ReqListUserRolePermissions() {
		super("ListUserRolePermissions");
		logger.trace("Entering ReqListUserRolePermissions()...");
	}


	
	/**
	 * Handles the request to get the role permissions of a user for a partition.
	 * Information in parameters :
	 * user_login
	 * partition_name
	 * app_name
	 */
	
	public String process(HashMap params) throws Exception {

		logger.trace("Entering ReqListuserRolePermissions.process(" + params + ")...");
		String result = "";
		// Starts as an empty list so the output step always has a list, even when the lookup below
		// is skipped.
		List resultCol= new ArrayList();


		if(params==null || params.size()==0)
			throw new AuthorizationException("invalid request");

		String userName = (String)params.get("user_login");
		String partName = (String)params.get("partition_name");
		String appName       = (String)params.get("app_name");


		// Both user_login and partition_name must be non-null and non-empty; app_name is passed as
		// given, possibly null.
		if(	userName != null &&	!userName.equals("") && partName != null &&
				!partName.equals(""))
			resultCol = UserFunctionsManager.getManager().getUserRolePermissions(userName, partName, appName);

		result = ResultSetXmlOutputter.getResultSetXML(getAction(), resultCol);
		
		return result;

	}
}
