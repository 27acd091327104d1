package com.galrotor.manager.web.config.server.http;

import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.legacy.Adapter;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Iterator;

/**
 * Retrieves some category of a suite.
 */
public class GetSuiteCategoryCommand extends GetCommand {
	/** 
	 * Produces the category "suite|partitions" to comply with the old protocol.
	 * 
	 * @throws AMSCheckedException 
	 * @throws ConfigurationElementException 
	 */
	private Category convertPartitionCategory(IConfigurationManager configurationManager) throws AMSCheckedException, ConfigurationElementException {
		// Depth 3 covers the partitions node, each partition and the properties under it, which
		// the loop below reads.
		final int nLevels = 3;
		final Iterator partScan = configurationManager.getElementHierarchyByPath("suite|partitions", nLevels).getChildElements().iterator();
		final Category outputCat = new Category(categoryPath);

		while ( partScan.hasNext() ) {
			final ConfigurationElement cat = (ConfigurationElement)partScan.next();
			// Template partitions are only patterns for new ones, so they are left out of the
			// old-protocol output.
			if ( cat.isTemplate() )
				continue;
			
			final Category partCat = new Category( cat.getInternal_name() );
			final Property groups = (Property)cat.getElementByPath("allowGroups");
			final Property allUsers = (Property)cat.getElementByPath("allowAllUsers");

			// A partition without the property gets no entry rather than an empty one; groups
			// stored one per line go out as a comma-separated list.
			if ( groups != null )
				partCat.setProperty("allowGroups", groups.getValue().replace('\n', ','));
			if ( allUsers != null )
				partCat.setProperty("allowAllUsers", allUsers.getValue() );
			
			// Each remaining partition becomes a child of a category named after the requested
			// path.
			outputCat.setCategory(partCat);
		}
			
		return outputCat;
	}
	

	/** 
	 * Produces the category "suite|security" to comply with the old protocol.
	 * 
	 * @throws AMSCheckedException 
	 * @throws ConfigurationElementException 
	 */
	private Category convertSecurityCategory(IConfigurationManager configurationManager) throws AMSCheckedException, ConfigurationElementException {
		final ConfigurationElement element = configurationManager.getElementHierarchyByPath("suite|security");
		return Adapter.convertToOld(element, null);
	}
	
	
	
	
	/**
	 * Initializes a new "GetSuiteCategory" command.
	 * 
	 * @param suiteName The name of the suite.
	 * @param applicationName The application to check (may be null).
	 * @param categoryPath The path of the category to be retrieved.
	 * @param protocolVersion The protocol version exchanged with the caller.
	 */
	public GetSuiteCategoryCommand( final String suiteName, final String applicationName, final String categoryPath, final String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}
	
	
	/**
	 * @see com.galrotor.manager.web.config.server.http.Command#getCmd()
	 */
	@Override
	public String getCmd() { return "GetSuiteCategory"; }
		
	
	/**
	 * @see com.galrotor.manager.web.config.server.http.GetCommand#execute()
	 */
	@Override
	public Category execute() throws ConfigurationServletException  {
		
		final IConfigurationManager configurationManager = ConfigurationManager.getInstance();
		
		try {
			// Some categories need a special conversion to the old structure.
			final Category outputCat;
			
			// Paths are matched case-insensitively, as the old protocol does not fix their case.
			if ( categoryPath.equalsIgnoreCase("partitions") ) {
				outputCat = convertPartitionCategory(configurationManager);
			}
			
			else if ( categoryPath.equalsIgnoreCase("security") ) {
				outputCat = convertSecurityCategory(configurationManager);
			}
			
			else if ( categoryPath.toLowerCase().startsWith("installedapplications") ) {
				outputCat = Adapter.getInstalledApps(configurationManager);
					
				// The prefix plus one separator character; "installedApplications/x" has length
				// 23, so the sub-path "x" starts at index 22.
				final int prefixLength = "installedApplications".length() + 1;
				// A longer path selects one installed application, and that sub-category is
				// returned alone, possibly null if absent.
				if ( categoryPath.length() > prefixLength )
					return outputCat.getCategory( categoryPath.substring(prefixLength) );
			}

			
			// This is the general case.
			else {
				final ConfigurationElement element = configurationManager.getElementByPath(
						"suite|" + Adapter.convertPath(categoryPath));
				// A missing element still yields an empty category of the old shape rather than
				// null.
				if (element != null) {
					outputCat = Adapter.convertToOld(element, null);
				} else {
					outputCat = Adapter.createOldSkeleton(categoryPath);
				}
			}
			return outputCat;
		}
		catch (AMSCheckedException ace) {
			// Both checked failures go out with the same status 450, carrying the original cause.
			throw new ConfigurationServletException(ace.getMessage(), ace, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
		catch (ConfigurationElementException cee) {
			throw new ConfigurationServletException(cee.getMessage(), cee, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}
	
}
