/*
 * Authenticates the caller through the plain validate request, then returns as XML the
 * single-function roles that user holds in the named application.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.ApplicationManager;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.UserManager;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.HashMap;
import java.util.List;

public class ReqValidateForApp extends RequestInterface {

    public ReqValidateForApp () {
        super("AuthenticateForApp");
    }

    public String process(HashMap req_par_table) throws Exception
    {
        ReqValidate validate = new ReqValidate();
        // Only a thrown exception matters here: on failed login it propagates, so no roles are
        // looked up, and the returned XML is discarded.
        validate.process(req_par_table);
        String userLogin = (String) req_par_table.get("user_login");
        String appName = (String) req_par_table.get("app_name");
        // Both ids are resolved from the same parameter map that was just authenticated.
        long userId = UserManager.getManager().getUserID(userLogin);
        long appId = ApplicationManager.getManager().getApplicationId(appName);

        List roles = RoleManager.getManager().getSingleFunctionRolesForUser(userId, appId);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), roles);
    }
}
