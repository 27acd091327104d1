/*
 * Handles the DeleteApplicationCategory command by removing a named application from the
 * configuration suite. Two static helpers work on server-group categories:
 * findInstanceInServerGroup locates the child whose guid property matches, and removeInstance uses
 * it to drop that child and renumber the children after it.
 */
package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.Suite;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class DeleteApplicationCategoryCommand extends PostCommand {
		
	private static Logger logger = Logger.getLogger(DeleteApplicationCategoryCommand.class);
			
	
	public DeleteApplicationCategoryCommand(String suiteName, String applicationName, String categoryPath, Document bodyDocument, String protocolVersion) {
		super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
	}

	
	public String getCmd() {
		return "DeleteApplicationCategory";
	}

	
	public Category execute() throws ConfigurationServletException {
		
		logger.debug("Executing DeleteApplicationCategory command...");
		
		// The Manager application is not deleted; the request ends with a null result and no
		// error.
		if (applicationName.equals("Manager")) {
			logger.error("Asked to remove Manager application information. Finishing without removing application.");
			return null;
		}
		
		IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		
		try {
			Suite suite = configurationManager.getSuite();
			// The application is looked up by name among the suite's children, so an unknown name
			// deletes nothing and still succeeds.
			Application app = (Application) suite.getChildMap().get(applicationName);
			if (app!=null) {
				configurationManager.delete(app);
			}
			
		} catch (Throwable t) {
			// Any failure, including runtime errors from the lookup or the delete, reaches the
			// client with the unexpected-error status.
			throw new ConfigurationServletException(t.getLocalizedMessage(), t, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
		
		return null;
	}
	
	
	public static void removeInstance(Category serverGroupCategory, String guid) {
			
		String indexCode = findInstanceInServerGroup(serverGroupCategory, guid);
		// The count is taken before removal. With children named instance1 to instance5 it equals
		// the highest index, which is where the renaming loop below stops.
		int numInstances = serverGroupCategory.getCategories().size();
		
		if (indexCode == null) {
			return;
		}

		/* Remove category shifting categories with higher index: */
		serverGroupCategory.removeCategory(String.valueOf(indexCode));
		
		int index = 0;
		try {
			// Names are expected to be "instance" followed by a number, and the eight-character
			// prefix is skipped. Removing instance3 gives index 3, and with five children
			// instance4 and instance5 are then renamed instance3 and instance4.
			index = Integer.parseInt(indexCode.substring(8));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("servergroup name is not of format instance+orderNumber");
		}
		
		/* Shifting categories with higher index: */
		for (int i=index+1; i<=numInstances; i++) {
			Category instanceToMove = serverGroupCategory.getCategory("instance"+String.valueOf(i));
			instanceToMove.setName("instance"+String.valueOf(i-1));
		}
	}
	
	
	public static String findInstanceInServerGroup(Category serverGroupCategory, String guid) {
		
		String index = null;

		/* Find the index of the category containing the GUID supplied: */
		Collection groupInstances = serverGroupCategory.getCategories();
		Iterator iter = groupInstances.iterator();
		while (iter.hasNext()) {
			Category instance = (Category) iter.next();
			// The first child whose guid matches wins. When none match, null is returned, and
			// removeInstance then changes nothing.
			if (instance.getStringProperty("guid", true).equals(guid)) {
				index = instance.getCategoryName();
				break;
			}
		}
		
		return index;
		
	}
}
