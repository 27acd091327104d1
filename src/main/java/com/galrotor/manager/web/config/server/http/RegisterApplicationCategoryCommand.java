package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Suite;
import com.galrotor.manager.configuration.legacy.Adapter;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Registers (installs) a new application into the Suite.
 */
public class RegisterApplicationCategoryCommand extends PostCommand {
	
	private static Logger logger = Logger.getLogger(RegisterApplicationCategoryCommand.class);
	
	
	/**
	 * Initializes a new "RegisterApplicationCategory" command.
	 * 
	 * @param suiteName The name of the suite.
	 * @param applicationName The application to check (may be null).
	 * @param categoryPath The path of the category to be retrieved.
	 * @param bodyDocument The document that defines the category to be updated.
	 * @param protocolVersion The protocol version exchanged with the caller.
	 */
	public RegisterApplicationCategoryCommand( final String suiteName, final String applicationName, final String categoryPath, final Document bodyDocument, final String protocolVersion) {
		super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
	}

	
	/**
	 * @see com.galrotor.manager.web.config.server.http.Command#getCmd()
	 */
	@Override
	public String getCmd() {
		return "RegisterApplicationCategory";
	}


	/**
	 * @see com.galrotor.manager.web.config.server.http.PostCommand#execute()
	 */
	@Override
	public Category execute() throws ConfigurationServletException {
		
		logger.debug("Executing RegisterApplicationCategory command...");
		
		// Convert the XML document to the serialized object representation.
		Category category = Protocol2XmlConverter.createCategory(bodyDocument);
		
		logger.debug("Registering application \"" + applicationName + "\"");
		
		// We need to convert to the new data model.
		final IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		
		try {
			// Reconstruct according to the new data model.
			final Application app = (Application)Adapter.convertToNew(new Application(), category);
			
			// Only a converted application is stored; a null result leaves the suite unchanged and
			// still answers with success.
			if (app != null) {
				final Suite suite = configurationManager.getSuite();
				// Integer.MAX_VALUE as the order asks for the application to go after all existing
				// children of the suite.
				configurationManager.replace(new Integer((int)suite.getId()), new Integer(Integer.MAX_VALUE), app);
			}
	
		    // Throwable is caught so that conversion and storage failures of any kind reach the
		    // client as status 450.
		    return null;	// New POST command responses do not return the resulting category.
		}
		catch (Throwable t) {
			throw new ConfigurationServletException(t.getLocalizedMessage(), t, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}
}
