/*
 * Works like the name-based user lookup but takes the numeric user_id parameter. The user and the
 * first of its partitions are fetched by id, converted to one legacy user record and written as
 * result-set XML under the "GetUserObjectById" action.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.legacy.SecurityAdapter;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReqGetUserObjectById extends RequestInterface
{
    public ReqGetUserObjectById()
    {
        super("GetUserObjectById");
    }

    public String process(HashMap parameters) throws Exception
    {
        String userIdStr = (String)parameters.get("user_id");
        // A missing or non-numeric user_id makes Long.parseLong throw NumberFormatException before
        // any lookup is made.
        long id = Long.parseLong(userIdStr);
        UserManager um = UserManager.getInstance();
        User userNew = um.getUser(id);
        // Only the first partition is kept; an empty list makes get(0) throw.
        long partitionId = um.getPartitionsForUser(id).get(0).getId();
        com.galrotor.management.security.datamodel.User user = SecurityAdapter.convertToOldUser(userNew, partitionId);
        List userList = new ArrayList();
        userList.add(user);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), userList);
    }
}
