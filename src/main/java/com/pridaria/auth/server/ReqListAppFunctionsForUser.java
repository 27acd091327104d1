/*
 * Handles ListAppFunctionsForUser. It checks both required parameters, resolves the application
 * name to an id, and fetches the user's effective functions in that application. It keeps only the
 * functions that have no category, and the filtered list is returned as result-set XML.
 */
package com.pridaria.auth.server;

import com.galrotor.management.exceptions.AMAPIException;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.security.ApplicationManager;
import com.galrotor.management.security.UserFunctionsManager;
import com.galrotor.management.security.datamodel.Function;
import com.pridaria.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReqListAppFunctionsForUser extends RequestInterface
{
	public ReqListAppFunctionsForUser() {
        super("ListAppFunctionsForUser");
    }

    //
    // process
    //

    public String process(HashMap parameters) throws Exception
    {
        UserFunctionsManager fMgr = UserFunctionsManager.getManager();
        ApplicationManager appMgr = ApplicationManager.getManager();
        
        
		String userLogin = (String)parameters.get("user_login");
		String appName = (String)parameters.get("app_name");
        
        
		// Both parameters are required, and an absent or empty value raises AMAPIException with
		// API_MISSING_PARAM and the parameter name. user_login is checked first, so a request
		// missing both reports only user_login.
		if(userLogin == null || userLogin.equals("")){
			throw new AMAPIException(AMSExceptionEnum.API_MISSING_PARAM, new Serializable[] { "user_login" } );
		}

		if(appName == null || appName.equals("")){
			throw new AMAPIException(AMSExceptionEnum.API_MISSING_PARAM, new Serializable[] { "app_name" } );
		}
		
		long appId = -1;
		appId = appMgr.getApplicationId(appName);

		// Effective functions for this login within the resolved application, as computed by the
		// user-functions manager.
		Collection functions = fMgr.getEffectiveFunctionsForUserForApp(userLogin, appId);		
		Vector nonRbak = new Vector();
		
		// keep only functions without a category
		for (Iterator it = functions.iterator(); it.hasNext();)
		{
			Function f = (Function)it.next();
			// A category id of 0 means the function has no category. For example, functions with
			// category ids 0, 5 and 0 leave two entries in nonRbak, kept in iteration order.
			if (f.getCategoryId() == 0) {
				nonRbak.add(f);
			}
		}
		
		return ResultSetXmlOutputter.getResultSetXML(getAction(), nonRbak);
    }
}
