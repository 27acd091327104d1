/*
 * Turns the request's command name into a new Command object for ConfigurationServlet to execute.
 * Each read command gets the suite, application, category path and protocol version, while the
 * post, register and delete commands also get the parsed XML body document.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class CommandFactory
{
	private static final Logger logger = Logger.getLogger(CommandFactory.class);

	/**
	 * A null or unmatched name reaches the final branch, which throws a
	 * ConfigurationServletException carrying the unknown-command status; the servlet sends that
	 * status back as an HTTP error. A new command object is built on every call.
	 */
	public static Command createCommand(String cmd, String suiteName, String applicationName, String categoryPath, Document bodyDocument, String protocolVersion)
      throws ServletException
	{
		Command command;

		logger.debug("Creating the command [" + cmd + "]...");

		// Names are matched without regard to case, so "getsuitecategory" picks the same command
		// as "GetSuiteCategory".
		if("GetSuiteCategory".equalsIgnoreCase(cmd))
		{
			command = new GetSuiteCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if("GetApplicationCategory".equalsIgnoreCase(cmd))
		{
			command = new GetApplicationCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if("GetInstalledApplicationsCategory".equalsIgnoreCase(cmd))
		{
			command = new GetInstalledApplicationsCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if("GetInstanceNavigationInfo".equalsIgnoreCase(cmd))
		{
			command = new GetInstanceNavigationInfoCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if("PostApplicationCategory".equalsIgnoreCase(cmd))
		{
			command = new PostApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else if("RegisterApplicationCategory".equalsIgnoreCase(cmd))
		{
			command = new RegisterApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else if("DeleteApplicationCategory".equalsIgnoreCase(cmd))
		{
			command = new DeleteApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else
		{
			// Invalid command.
			throw new ConfigurationServletException ("Command '" + cmd + "' is unknown.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNKNOWN_CMD);
		}

		return command;
	}
}
