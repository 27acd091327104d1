package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListGroupsNotForSingleFunctionRole extends RequestInterface
{
	RoleDao roleDao_ = DaoFactory.getRoleDao();
	GroupDao groupDao_ = DaoFactory.getGroupDao();

    public ReqListGroupsNotForSingleFunctionRole ()
    {
    	super("ListGroupsNotForRoleWithSingleFunc");
    }

    public String process(HashMap parameters) throws Exception
    {
    	// func_id is required; a missing or non-numeric value makes parseLong throw before any
    	// lookup.
    	long functionId = Long.parseLong((String)parameters.get("func_id"));
    	/**
    	 * get the function id and convert it to specific role
    	 * first, get the corresponding role id
    	 */
    	Role role = roleDao_.getSingleFunctionRole(functionId);
    	// The single-function role found above is used for its ID; if no role is returned, an
    	// empty list is used.
    	List grpList = role == null ? new ArrayList() : groupDao_.getGroupsNotForRole(role.getID());
        // Groups come back in the order the DAO returns them.
        return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);    	
    }
}
