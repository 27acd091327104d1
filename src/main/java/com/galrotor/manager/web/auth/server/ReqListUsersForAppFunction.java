/*
 * Answers the ListUsersForAppFunction request by asking the management UserManager for the users
 * tied to a single function role, named by func_name and app_name, and returning that list
 * unchanged as result-set XML.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.UserManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.HashMap;
import java.util.List;

public class ReqListUsersForAppFunction extends RequestInterface
{

    public ReqListUsersForAppFunction()
    {
        super("ListUsersForAppFunction");
    }

    public String process(HashMap parameters) throws Exception
    {
        String function = (String) parameters.get("func_name");
        String app = (String) parameters.get("app_name");
        UserManager userMgr = UserManager.getManager();
        List userList = userMgr.getUsersForSingleFunctionRole(function, app);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), userList);
    }

}
