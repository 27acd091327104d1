/*
 * Returns a user's effective functions for one application, keeping only those with category id 0,
 * as XML. Both user_login and app_name are required, and a missing or empty value raises
 * AMAPIException API_MISSING_PARAM naming that parameter. The application name is first resolved
 * to an id through ApplicationManager, and UserFunctionsManager then computes the effective set
 * for the login and that id.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.ApplicationManager;
import com.galrotor.management.security.UserFunctionsManager;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.manager.exceptions.AMAPIException;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReqListAppFunctionsForUser extends RequestInterface
{

    public ReqListAppFunctionsForUser()
    {
        super("ListAppFunctionsForUser");
    }

    public String process(HashMap parameters) throws Exception
    {
        UserFunctionsManager fMgr = UserFunctionsManager.getManager();
        ApplicationManager appMgr = ApplicationManager.getManager();
        String userLogin = (String)parameters.get("user_login");
        String appName = (String)parameters.get("app_name");
        // The checks run in order, so when both parameters are missing only user_login is
        // reported.
        if(userLogin == null || userLogin.equals(""))
            throw new AMAPIException(AMSExceptionEnum.API_MISSING_PARAM, new Serializable[] {
                "user_login"
            });
        if(appName == null || appName.equals(""))
            throw new AMAPIException(AMSExceptionEnum.API_MISSING_PARAM, new Serializable[] {
                "app_name"
            });
        long appId = appMgr.getApplicationId(appName);
        Collection functions = fMgr.getEffectiveFunctionsForUserForApp(userLogin, appId);
        // keep only functions with no category
        Vector nonRbak = new Vector();
        Function f;
        for(Iterator it = functions.iterator(); it.hasNext(); )
        {
            f = (Function)it.next();
            // For example, a function with category id 0 is kept while one with category 5 is
            // dropped; the kept functions stay in the collection's iteration order.
            if(f.getCategoryId() == 0L)
                nonRbak.add(f);
        }

        return ResultSetXmlOutputter.getResultSetXML(getAction(), nonRbak);
    }
}
