/*
 * Handles a register-category request: it converts the posted XML body into a Category, maps that
 * onto a new Application through the legacy adapter, and replaces it in the bootstrap client's
 * suite. The constructor only passes its arguments to PostCommand, and execute reads the inherited
 * bodyDocument and applicationName.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.legacy.Adapter;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Registers categories of this application from the client with the server
 *
 */
public class RegisterApplicationCategoryCommand extends PostCommand {
	private static Logger logger = Logger.getLogger(RegisterApplicationCategoryCommand.class);
    
	public RegisterApplicationCategoryCommand(String suiteName,
					   					      String applicationName,
					   					      String categoryPath,
					   					      Document bodyDocument,
											  String protocolVersion) {
		super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
	} // RegisterApplicationCategoryCommand

	public String getCmd() {
		return "RegisterApplicationCategory";
	} // getCmd

	public Category execute() throws ConfigurationServletException {
		logger.debug("Executing RegisterApplicationCategory command...");
		
		// Build in memory Category
		Category category = Protocol2XmlConverter.createCategory(bodyDocument);
		
		logger.debug("Registering application \"" + applicationName + "\"");
		IConfigMaster master = Adapter.getBootstrapClient();
		try {
			// A null result from convertToNew skips the replace, and execute still returns null
			// without error.
			Application app = (Application)Adapter.convertToNew(new Application(), category);
			if (app != null) {
				Suite suite = master.getSuite();
				master.replace(suite.getId(), new Integer(Integer.MAX_VALUE), app);
			}

			// Returns null whether or not a replace happened, so callers never receive the
			// Category.
			return null;
		} catch (Throwable t) {
			// Any Throwable, including Errors, is wrapped with the client-unexpected-error status.
			// createCategory and getBootstrapClient run outside this try, so their failures
			// propagate unwrapped.
			throw new ConfigurationServletException(t.getLocalizedMessage(), t, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	} // execute
	
} // RegisterApplicationCategoryCommand
