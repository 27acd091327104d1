package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.legacy.Adapter;

import org.apache.log4j.Logger;

/**
 * Class which implements the GetApplicationCategory command.
 */
public class GetApplicationCategoryCommand extends GetCommand {

	private static Logger logger = Logger.getLogger(GetApplicationCategoryCommand.class.getName());
	protected int nLevels = Integer.MAX_VALUE;
	protected static final int DEFAULT_NLEVELS = 10;
			
	/**
	 * Constructor.
	 * 
	 * @param suiteName
	 *            The name of the suite installed.
	 * @param applicationName
	 *            The name of the application.
	 * @param categoryPath
	 *            The category path.
	 * @param protocolVersion
	 *            The protocol version.
	 */
	public GetApplicationCategoryCommand(String suiteName,
			String applicationName, String categoryPath, String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}

	/**
	 * Constructor.
	 * 
	 * @param suiteName
	 *            The name of the suite installed.
	 * @param applicationName
	 *            The name of the application.
	 * @param categoryPath
	 *            The category path.
	 * @param protocolVersion
	 *            The protocol version.
	 * @param nLevelsString
	 *            The number of levels to be downloaded
	 */
	public GetApplicationCategoryCommand(String suiteName,
			String applicationName, String categoryPath,
			String protocolVersion, String nLevelsString) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
		if (nLevelsString == null || nLevelsString.length() <= 0) {
			this.nLevels = DEFAULT_NLEVELS;
			logger.warn("GetApplicationCategoryCommand: Invalid nLevels ["
					+ nLevelsString + "], setting to default levels ["
					+ this.nLevels + "]");
		} else {
			try {
				this.nLevels = new Integer(nLevelsString);
			} catch (Exception e) {
				this.nLevels = DEFAULT_NLEVELS;
				logger.warn("GetApplicationCategoryCommand: Invalid nLevels ["
						+ nLevelsString + "], setting to default levels ["
						+ this.nLevels + "]");
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("Using nLevels [" + this.nLevels + "]");
	}

	/** @see Command#getCmd() Command#getCmd() */
	public String getCmd() {
		return CommandConstants.GET_APPLICATION_CATEGORY_CMD;
	}

	/**
	 * returns the number of levels
	 * 
	 * @return an int with the number of levels
	 */
	public int getNLevel() {
		return this.nLevels;
	}

	/**
	 * Executes the command.
	 * 
	 * @return The Category object representing this application hierarchy.
	 * @throws ConfigurationServletException
	 *             Error executing the command.
	 */
	public Category execute() throws ConfigurationServletException {
		if (logger.isTraceEnabled())
			logger
					.trace("Entering GetApplicationCategoryCommand.execute()...");
		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		ConfigurationElement element = null;
		Category result = null;
		try {

			if (logger.isInfoEnabled())
				logger.info("applicationName: "
						+ applicationName);
			
			String path = categoryPath;
			if (path != null && path.length() != 0) {
				path = "Affinium|" + applicationName + "|" + path;
			} else {
				path = "Affinium|" + applicationName;
			}
			element = configurationManager.getElementHierarchyByPath(path.replace('/', '|'), nLevels);
			
		} catch (Throwable e) {
			throw new ConfigurationServletException(e.getLocalizedMessage(), e, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
		
		if (element == null) {
			if (logger.isInfoEnabled()) {
				logger.info("No configuration data available for "
						+ applicationName + "/" + categoryPath);
			}
		} else {
			result = Adapter.convertToOld(element, null);
		}

		if (result == null) {
			if (categoryPath == null || categoryPath.trim().length() == 0) {
				if (logger.isInfoEnabled())
					logger.info("GetApplicationCategoryCommand.execute(): Calling new Category("
							+ applicationName + ")...");
				result = new Category(this.applicationName);
			} else {
				String[] parts = categoryPath.split("/");
				result = new Category(parts[0]);
				for (int cnt = 1; cnt < parts.length; cnt++) {
					Category child = new Category(parts[cnt]);
					result.setCategory(child);
					result = child;
				}
			}
		}

		return result;
	}
}
