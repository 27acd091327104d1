package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.legacy.Adapter;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import org.apache.log4j.Logger;

/**
 * Class which implements the GetInstalledApplicationsCategory command.
 */
public class GetInstalledApplicationsCategoryCommand extends GetCommand {

	private static final Logger logger = Logger.getLogger(GetInstalledApplicationsCategoryCommand.class);
	
	/**
	 * Constructor.
	 * @param suiteName The name of the suite installed.
	 * @param applicationName The name of the application.
	 * @param categoryPath The category path.
	 * @param protocolVersion The protocol version.
	 */
	public GetInstalledApplicationsCategoryCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}

	
	/** @see Command#getCmd() Command#getCmd() */
	public String getCmd() {
		return CommandConstants.GET_INSTALLED_APPLICATIONS_CATEGORY_CMD;
	}

	/**
	 * Executes the command.
	 * @return The Category object representing this application hierarchy.
	 * @throws ConfigurationServletException Error executing the command.
	 */
	public Category execute() throws ConfigurationServletException {

		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		
		try {

			return Adapter.getInstalledApps(configurationManager);
		} catch (AMSCheckedException ace) {			
			throw new ConfigurationServletException(ace.getMessage(), ace, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		} catch(ConfigurationElementException cee) {
			throw new ConfigurationServletException(cee.getMessage(), cee, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}
}
