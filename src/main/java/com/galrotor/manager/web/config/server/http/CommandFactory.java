/*
 * Maps a command name from a configuration request to a new Command object. Each command is built
 * from the request's suite, application, category path, XML body and protocol version. The
 * seven-argument createCommand does the dispatch, and the six-argument one forwards to it with a
 * null level count. Names are compared ignoring case, so "getapplicationcategory" selects the same
 * command as its constant. A name matching no constant fails the request with the unknown-command
 * status.
 */
package com.galrotor.manager.web.config.server.http;

import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class CommandFactory {

	private static final Logger logger = Logger.getLogger(CommandFactory.class);
	
	/**
	 * Each branch builds a fresh command. Only the GetApplicationCategory branch uses nLevels, and
	 * only the Post, Register and Delete commands receive bodyDocument, so a body sent with any
	 * other command is ignored.
	 */
	public static Command createCommand(String cmd, String suiteName,
										String applicationName,
										String categoryPath, 
										Document bodyDocument,
										String protocolVersion,
										String nLevels) throws ServletException {

		logger.debug("Creating the command [" + cmd + "]...");
		if (CommandConstants.GET_SUITE_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			return new GetSuiteCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if (CommandConstants.GET_APPLICATION_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			// With a null nLevels, the four-argument constructor leaves the level count at
			// Integer.MAX_VALUE. With a non-null value that is empty or not a number, the other
			// constructor falls back to 10 levels.
			if (nLevels != null)
				return new GetApplicationCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion,nLevels);
			else
				return new GetApplicationCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if (CommandConstants.GET_INSTALLED_APPLICATIONS_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			return new GetInstalledApplicationsCategoryCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if (CommandConstants.GET_INSTANCE_NAVIGATION_INFO_CMD.equalsIgnoreCase(cmd)) {
			return new GetInstanceNavigationInfoCommand(suiteName, applicationName, categoryPath, protocolVersion);
		} else if (CommandConstants.POST_APPLICATION_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			return new PostApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else if (CommandConstants.REGISTER_APPLICATION_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			return new RegisterApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else if (CommandConstants.DELETE_APPLICATION_CATEGORY_CMD.equalsIgnoreCase(cmd)) {
			return new DeleteApplicationCategoryCommand(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		} else {
			throw new ConfigurationServletException("Command '" + cmd + "' is unknown.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNKNOWN_CMD);
		}
	}
	
	/**
	 * Creates a Command based on input parameters.
	 * 
	 * @param cmd The command name, e.g. GetApplicationCategory.
	 * @param suiteName The name of the suite installed.
	 * @param applicationName The name of the application.
	 * @param categoryPath The category path, e.g. /affinium/asm/config.
	 * @param protocolVersion The protocol version.
	 * @return The Command created.
	 * @throws ServletException 
	 */
	public static Command createCommand(String cmd, String suiteName, String applicationName, String categoryPath, Document bodyDocument, String protocolVersion) throws ServletException {
		
		logger.debug("Creating the command [" + cmd + "]...");
		// nLevels is null here, so a GetApplicationCategory command made through this overload
		// gets no level limit.
		return createCommand(cmd, suiteName, applicationName, categoryPath, bodyDocument, protocolVersion, null);
	}
}
