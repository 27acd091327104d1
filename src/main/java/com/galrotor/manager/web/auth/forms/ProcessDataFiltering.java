/*
 * Decides whether the current user may open the data filtering page. The user needs access to the
 * manager application and, only if that holds, the global data-filtering view permission; the
 * request is then forwarded to either the no-permissions page or the data filtering JSP.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.web.auth.util.URLReWrite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ProcessDataFiltering extends ProcessBase
{
	   private static Logger logger = Logger.getLogger(ProcessDataFiltering.class.getName());

	private static final String URL_GWT_APP_DATAFILTERING = prependForwardURL("/jsp/datafiltering.jsp");

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws AMSCheckedException, Exception
	{
		// The guard avoids building the message string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("ProcessDataFiltering: dispatching to '" + URL_GWT_APP_DATAFILTERING + "'");
		}
		SuiteSecurityManager baseSecurityManager = BaseSecurityManager.getInstance();
		AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();
		// Both branches below overwrite this value, so its starting value never decides the
		// outcome.
		boolean authorized = true;
		// first read out the user, and get the roles for the manager application
		if (!baseSecurityManager.hasPermissionForApp(user, SuiteSecurityManager.MANAGER_APP_NAME))
		{
			authorized = false;
		}
		else
		{
			// next make sure we have the data filtering access policy
			authorized = baseSecurityManager.hasGlobalPermission(user, DataSourcePopulator.DATAFILTERING_VIEW_PERMISSION_ID);
		}
		
		if (!authorized)
		{
			// The request is forwarded rather than redirected, so no error status is set here.
			request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
		}
		else
		{
			request.getRequestDispatcher(URLReWrite.encode(response, URL_GWT_APP_DATAFILTERING)).forward(request, response);
		}
	}
}
