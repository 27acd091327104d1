/*
 * Answers the ListUsersOfGroup request by looking up the role named by group_name and requiring it
 * to be a group. It then lists that role's users, converted to the legacy user model with their
 * first partition's id, as result-set XML.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqListUsersOfGroup extends RequestInterface
{

    public ReqListUsersOfGroup()
    {
        super("ListUsersOfGroup");
    }

    public String process(HashMap parameters) throws Exception
    {
        String groupName = (String) parameters.get("group_name");
        Role groupRole = RoleManager.getInstance().getRoleByName(groupName);
        // A role of any other type aborts with ROLE_TYPE_ERROR before any users are fetched.
        if (groupRole.getType() != Role.ROLETYPE_GROUP)
            throw new SuiteSecurityException(AMSExceptionEnum.ROLE_TYPE_ERROR);
        UserManager userManager = UserManager.getInstance();
        List<User> usersList = userManager.getUsersForRole(groupRole.getId());
        List<com.galrotor.management.security.datamodel.User> users = new ArrayList<com.galrotor.management.security.datamodel.User>();
        for (User user : usersList)
        {
            // Only the first partition is reported; a user with none makes get(0) throw, which
            // fails the whole request.
            long partitionId = userManager.getPartitionsForUser(user.getId()).get(0).getId();
            users.add(SecurityAdapter.convertToOldUser(user, partitionId));
        }

        return ResultSetXmlOutputter.getResultSetXML(getAction(), users);
    }

}
