package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.legacy.Adapter;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import org.apache.log4j.Logger;

/**
 *
 *  <p>This class is not intended to be instantiated directly.
 * Use the factory method in {@link CommandFactory}.</p>
 *
 * @see Command
 *
 */
public class GetInstalledApplicationsCategoryCommand extends GetCommand
{
    private static final Logger logger = Logger.getLogger(GetInstalledApplicationsCategoryCommand.class);

	public GetInstalledApplicationsCategoryCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion)
	{
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}

	public String getCmd()
	{
		return "GetInstalledApplicationsCategory";
	}

	/**
	 *
	 * @return The category representing the installed apps. Possible
	 * exception conditions are communication failures, authentication problems
	 * and authorization problems.
	 */
	public Category execute() throws ConfigurationServletException
	{
        IConfigMaster master = Adapter.getBootstrapClient();
            
        try
        {
            return Adapter.getInstalledApps(master);
        }
        catch (AMSCheckedException ace)
        {
            throw new ConfigurationServletException(ace.getMessage(), ace, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
        }
        catch (ConfigurationElementException cee)
        {
            throw new ConfigurationServletException(cee.getMessage(), cee, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
        }
	}
}
