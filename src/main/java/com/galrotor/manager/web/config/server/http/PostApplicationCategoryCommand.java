package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.AbstractCategory;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.legacy.Adapter;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Updates or creates a category based on the new data model.
 */
public class PostApplicationCategoryCommand extends PostCommand {
	
	private static Logger logger = Logger.getLogger(PostApplicationCategoryCommand.class);
	
	
	/**
	 * Initializes a new "PostApplicationCategory" command.
	 * 
	 * @param suiteName The name of the suite.
	 * @param applicationName The application to check (may be null).
	 * @param categoryPath The path of the category to be retrieved.
	 * @param bodyDocument The document that defines the category to be updated.
	 * @param protocolVersion The protocol version exchanged with the caller.
	 */
	public PostApplicationCategoryCommand( final String suiteName, final String applicationName, final String categoryPath, final Document bodyDocument, final String protocolVersion) {
		super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
	}

	
	/**
	 * @see com.galrotor.manager.web.config.server.http.Command#getCmd()
	 */
	@Override
	public String getCmd() {
		return "PostApplicationCategory";
	}


	/**
	 * @see com.galrotor.manager.web.config.server.http.PostCommand#execute()
	 */
	@Override
	public Category execute() throws ConfigurationServletException {
		
		logger.debug("Executing PostApplicationCategory command...");
		
		// Convert the XML document to the serialized object representation.
		Category category = Protocol2XmlConverter.createCategory(bodyDocument); 
		
		// Persist the category.
		final IConfigurationManager configurationManager = ConfigurationManager.getInstance();
	    
	    try {
	    
	    	// Build the element according to the new data model.
	    	String path;
	    	AbstractCategory adding;
			// An empty or blank path means the whole application is posted, so the root node is an
			// Application, not a Category.
			if ( categoryPath == null || categoryPath.trim().length() == 0 ) {
				adding = new Application();
				path = applicationName;
			}
			else {
				adding = new com.galrotor.manager.configuration.datamodel.Category();
				// Client paths use '/' while the new model separates levels with '|'.
				path = applicationName + "|" + categoryPath.replace('/', '|');
			}
			
			// Convert the old category into the new data model.
			adding = Adapter.convertToNew(adding, category);
			
			// Retrieve the element we are going to replace with the new one.
			AbstractCategory before = (AbstractCategory)configurationManager.getElementByPath(path);

			if (logger.isDebugEnabled()) {
				logger.debug("PostApplicationCategoryCommand.execute(): path: " + path);
				logger.debug("PostApplicationCategoryCommand.execute(): before: " + before);
			}
			
			
			// An existing element is swapped in place under its own parent and at its own
			// position, keeping sibling order.
			if (before != null) {
				// We have the new object "adding", and the original "before".
				configurationManager.replace(
						new Integer((int)before.getParent().getId()),
						before.getParent_order(),
						adding);
			}

			
			else  {
				
				// No existing element: wrap the new node in freshly built ancestors, one level per
				// pass, until an existing ancestor or the application itself is reached.
				while ( !(adding instanceof Application) ) {
					// While the parent does not exist, we also add the necessary categories to hold it.
					path = path.substring( 0, path.lastIndexOf('|') );
					// An existing ancestor ends the climb; "path" then names the node that will
					// receive the chain.
					if (configurationManager.getElementHierarchyByPath(path) != null)
						break;
					
					// Reaching the bare application name means the application itself is missing,
					// so an Application is built as the top of the chain.
					if ( applicationName.equals(path) ) {
						before = new Application();
						before.setInternal_name(applicationName);
					}
					else {
						before = new com.galrotor.manager.configuration.datamodel.Category();
						before.setInternal_name( path.substring(path.lastIndexOf('|')+1) );
					}
					
					before.addAbstractCategory(adding);
					adding = before;
				}
				
				// Only newly created chains are marked removable; replaced elements keep their
				// current flag.
				adding.setRemovable(true);
					
				ConfigurationElement parent = configurationManager.getElementByPath(adding instanceof Application ? suiteName : path);
				// This places the built chain under the existing node named by "path", at the
				// chain's own position.
				configurationManager.replace((int)parent.getId(), adding.getParent_order(), adding);
			}
			
			
			// There is no need to send back the stored category.
			return null;
			
	    }
	    catch (Throwable e) {
			// Any failure, including runtime errors, is reported to the client with status 450.
			throw new ConfigurationServletException(e.getLocalizedMessage(), e, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
	    }
	}
	
}
