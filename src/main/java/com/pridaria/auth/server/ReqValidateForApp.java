package com.pridaria.auth.server;

import com.galrotor.management.security.ApplicationManager;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.UserManager;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.util.HashMap;
import java.util.List;

/**
 * Checks to see if the password and username are valid and returns the roles for the user given the application name
 */
public class ReqValidateForApp extends RequestInterface
{
    /**
     * Constructor
     */
    public ReqValidateForApp() {
        super("AuthenticateForApp");
    }

    /**
     * @see com.pridaria.auth.server.RequestInterface#process(HashMap)
     */
    public String process(HashMap parameters) throws Exception {

        // first validate the id and password
        ReqValidate validate = new ReqValidate();
        validate.process(parameters);

        // look up the user and application ids
        String userLogin = (String)parameters.get("user_login");
        String appName = (String)parameters.get("app_name");
        long userId = UserManager.getManager().getUserID(userLogin);
        long appId = ApplicationManager.getManager().getApplicationId(appName);
        List roles = RoleManager.getManager().getSingleFunctionRolesForUser(userId, appId);
        return ResultSetXmlOutputter.getResultSetXML(getAction(), roles);
    }
}
