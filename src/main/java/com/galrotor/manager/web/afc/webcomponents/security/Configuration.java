package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.FrameworkUncheckedException;

import javax.servlet.ServletContext;

/**
 * Utility class for retrieving configuration values.
 */
public class Configuration {

	/**
	 * Retrieves the server URL from the suite manager navigation configuration.
	 */
	public static String getAsmUrl()
	throws AfcSecurityException, ConfigurationElementException, AMSCheckedException {
		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		// Number of hierarchy levels to load below the navigation path.
		int nLevels = 2;
		ICategory navigation = (ICategory) configurationManager.getElementHierarchyByPath(
				IConfigurationManager.SUITE_MANAGER_NAVIGATION_PATH, nLevels);
		// The cast fails if the element at the navigation path is not an ICategory.
		return navigation.getStringProperty("serverURL");
	}

	/**
	 * Records the caller's application name as a servlet context attribute.
	 * @param appName The name of the application.
	 * @param ctx The current servlet context.
	 */
	public static void setAppName(String appName, ServletContext ctx) {
		// This writes a servlet context attribute, which getAppName reads before the init parameter
		// of the same name.
		ctx.setAttribute("applicationSeedName", appName);
	}

	/**
	 * Retrieves the application name from the servlet context's attributes or init parameters.
	 * @param ctx The current servlet context.
	 * @return The application name.
	 * @throws UninitializedAppNameException If the application name is not found.
	 */
	public static String getAppName(ServletContext ctx) {
	     // Init parameters come from deployment configuration; a missing parameter ends in an
	     // unchecked UninitializedAppNameException rather than a null return.
	     Object appName = ctx.getAttribute("applicationSeedName");
	     if (appName == null) appName = ctx.getInitParameter("applicationSeedName");
	     if (appName == null) throw new UninitializedAppNameException();
	     return (String) appName;
	}

	static class UninitializedAppNameException extends FrameworkUncheckedException {
		private static final long serialVersionUID = 7L;
	}
}
