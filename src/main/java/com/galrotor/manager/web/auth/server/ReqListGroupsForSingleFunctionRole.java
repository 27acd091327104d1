/*
 * For the function id in func_id, asks the role DAO for the single-function role and returns the
 * groups the group DAO assigns to that role as XML. When no role is found, the result is an empty
 * list rather than an error. Both DAOs are fetched once in the constructor and reused by every
 * call on the instance.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.GroupDao;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListGroupsForSingleFunctionRole extends RequestInterface
{

    public ReqListGroupsForSingleFunctionRole()
    {
        super("ListGroupsForRoleWithSingleFunc");
        roleDao_ = DaoFactory.getRoleDao();
        groupDao_ = DaoFactory.getGroupDao();
    }

    public String process(HashMap parameters)
        throws Exception
    {
        // func_id must be a numeric string, and a missing value makes parseLong throw
        // NumberFormatException.
        long functionId = Long.parseLong((String)parameters.get("func_id"));
        Role role = roleDao_.getSingleFunctionRole(functionId);
        if(role != null)
        {
            List grpList = groupDao_.getGroupsForRole(role.getID());
            return ResultSetXmlOutputter.getResultSetXML(getAction(), grpList);
        } else
        {
            // The empty list still produces a result document under the action name, so callers
            // get the same shape with no rows.
            List emptyList = new ArrayList();
            return ResultSetXmlOutputter.getResultSetXML(getAction(), emptyList);
        }
    }

    /**
     * Set once in the constructor from DaoFactory and shared by all calls on this instance.
     */
    RoleDao roleDao_;
    GroupDao groupDao_;
}
