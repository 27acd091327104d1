/*
 * Looks up the user by user_login, asks RoleManager for that user's group roles, converts each
 * into the older Group model with partition id 0, and returns them as XML under ListGroupsForUser.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.Group;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListGroupsForUser extends RequestInterface
{

    public ReqListGroupsForUser()
    {
        super("ListGroupsForUser");
    }

    public String process(HashMap parameters) throws Exception
    {
        long partitionId = 0L;
        String userName = (String)parameters.get("user_login");
        User user = UserManager.getInstance().getUserByName(userName);
        // The groups are found by the user's id, and the user is dereferenced directly, so a
        // lookup that returns null ends in a NullPointerException.
        List<Role> roles = RoleManager.getInstance().getGroupsForUser(user.getId());
        List<Group> groups = new ArrayList();
        for(Role role : roles)
            groups.add(SecurityAdapter.convertToOldGroup(role, partitionId));

        return ResultSetXmlOutputter.getResultSetXML(getAction(), groups);
    }
}
