package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.legacy.Adapter;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.Iterator;

/**
 *
 * 	<p>This class is not intended to be instantiated directly.
 * Use the factory method in {@link CommandFactory}.</p>
 *
 * @see Command
 *
 */
public class GetSuiteCategoryCommand extends GetCommand
{
    /**
     * Internal partitions handler.
     *
     * @throws com.galrotor.management.exceptions.ConfigurationElementException
     * @throws com.galrotor.management.exceptions.AMSCheckedException
     *
     * @return The old-style category tree containing the requested partition data.
     */
    private Category convertPartitionCategory(IConfigMaster master) throws AMSCheckedException, ConfigurationElementException
    {
        //must get the elements below Partitions, and move them into the old-style Category tree.
        Iterator partScan = master.getElementByPath("suite|partitions").getChildElements().iterator();

        Category outputCat = new Category(this.categoryPath);

        //now getting complicated. Must construct sets of Categories for the ones that are partitions,
        //set all their children of type Property as properties and add them as categories to outputCat.
        while(partScan.hasNext())
        {
            ConfigurationElement cat = (ConfigurationElement)partScan.next();

            if( cat.isTemplate() ) // we don't include templates in categories
            {
                continue;
            }

            Category partCat = null;
            
            partCat = new Category(cat.getInternal_name());

            Property groups = (Property)cat.getElementByPath("allowGroups");
            Property allUsers = (Property)cat.getElementByPath("allowAllUsers");

            if(groups != null)
            {
                partCat.setProperty("allowGroups", groups.getValue().replace('\n',','));
            }

            if(allUsers != null)
            {
                partCat.setProperty("allowAllUsers", allUsers.getValue());
            }

            outputCat.setCategory(partCat);
        }

        return outputCat;
    }

    /**
     * Handler for suite|security reads
     *
     * @throws com.galrotor.management.exceptions.ConfigurationElementException
     * @throws com.galrotor.management.exceptions.AMSCheckedException
     *
     * @return new-style Category converted to old category
     */
    private Category convertSecurityCategory(IConfigMaster master) throws AMSCheckedException, ConfigurationElementException
    {
        ConfigurationElement element = master.getElementByPath("suite|security");

        return Adapter.convertToOld(element, null);
    }

	public GetSuiteCategoryCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion)
    {
		super(suiteName, applicationName, categoryPath, protocolVersion);
    }

	public String getCmd()
    {
		return "GetSuiteCategory";
    }

    /**
     * This command gets the suite data under the category path.
     *
     * @return A category tree of the requested suite data. Handles the special path values "installedApplications[/AppName]", "partitions" and "security".
     * Possible exception conditions are communication failures, authentication problems
     * and authorization problems.
     */
    public Category execute() throws ConfigurationServletException
    {
        IConfigMaster master = Adapter.getBootstrapClient();
            
        try
        {
            Category outputCat;

            if( categoryPath.equalsIgnoreCase("partitions"))
            {
                outputCat = convertPartitionCategory(master);
            }
            else if (categoryPath.equalsIgnoreCase("security"))
            {
                outputCat = convertSecurityCategory(master);
            }
            else if(categoryPath.toLowerCase().startsWith("installedapplications")) // Add installed application data, which mostly is covered by GetInstalledApplicationsCategory
            {
                outputCat = Adapter.getInstalledApps(master);

                int prefixLength = "installedApplications".length() + 1;

                if( categoryPath.length() > prefixLength )
                    outputCat = outputCat.getCategory(categoryPath.substring(prefixLength));
            }
            else
            {
                ConfigurationElement element = master.getElementByPath("suite|" + Adapter.convertPath(categoryPath));

                if( element != null )
                { // some value exists
                    outputCat = Adapter.convertToOld(element, null);
                }
                else
                {
                    // this is a path we'll be populating, but so far empty
                    outputCat = Adapter.createOldSkeleton(categoryPath);
                }
            }


            return outputCat;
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
