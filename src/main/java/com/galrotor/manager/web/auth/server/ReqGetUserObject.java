/*
 * Returns, for the "GetUserObject" action, the user named by user_login as one legacy user record
 * in result-set XML. The user is converted to the older data model together with the id of the
 * first partition the user manager lists for that user.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqGetUserObject extends RequestInterface
{
    public ReqGetUserObject()
    {
        super("GetUserObject");
    }

    public String process(HashMap parameters) throws Exception
    {
        String userName = (String)parameters.get("user_login");
        UserManager um = UserManager.getInstance();
        User userNew = um.getUserByName(userName);
        // Only the first listed partition is used; an empty partition list makes get(0) throw
        // IndexOutOfBoundsException.
        long partitionId = um.getPartitionsForUser(userNew.getId()).get(0).getId();
        com.galrotor.management.security.datamodel.User user = SecurityAdapter.convertToOldUser(userNew, partitionId);
        List userList = new ArrayList();
        userList.add(user);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), userList);
    }
}
