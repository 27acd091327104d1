/*
 * Stores an application, or a category under an application, from a posted XML body into the
 * configuration master. The body is read into an old-style Category and converted by Adapter into
 * a new-style element. That element then either replaces the element already at the target path or
 * is inserted together with any missing parent categories.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.manager.configuration.utils.Protocol2XmlConverter;
import com.galrotor.management.configuration.AbstractCategory;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.legacy.Adapter;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 *
 * 	<p>This class is not intended to be instantiated directly.
 * Use the factory method in {@link CommandFactory}.</p>
 *
 * @see Command
 *
 */
public class PostApplicationCategoryCommand extends PostCommand
{
  private static Logger logger = Logger.getLogger(PostApplicationCategoryCommand.class);

	public PostApplicationCategoryCommand(String suiteName, String applicationName, String categoryPath, Document bodyDocument, String protocolVersion)
	{
		super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);        
	}

	public String getCmd()
	{
		return "PostApplicationCategory";
	}

	/**
	 * <p>Saves the posted category under the <code>applicationName</code> node,
	 * creating missing parent categories.</p>
	 *
   * @return always null
	 */
	public Category execute() throws ConfigurationServletException
	{
        logger.debug("Executing PostApplicationCategory command...");

        AbstractCategory adding;
        String path;
        Category category = null;

        // The body is always read with the protocol 2 converter, whatever protocolVersion holds.
        category = Protocol2XmlConverter.createCategory(bodyDocument);

        IConfigMaster master = Adapter.getBootstrapClient();

        try
        {
            
            // With application "Billing" and path "a/b", the target path becomes "Billing|a|b" and
            // the new element is a category. With no path, the whole application element is
            // written.
            if( categoryPath != null && categoryPath.trim().length() != 0 )
            {
                adding = new com.galrotor.management.configuration.Category();
                path = applicationName + "|" + categoryPath.replace('/','|');
            }
            else
            {
                adding = new Application();
                path = applicationName;
            }
           
            adding = Adapter.convertToNew(adding, category);
            AbstractCategory before = (AbstractCategory)master.getElementByPath(path);

            if (before != null)
            {
                // The new element is placed at the old element's parent id and parent order, so it
                // takes the same position among its siblings.
                master.replace(before.getParent_id(), before.getParent_order(), adding);
            }
            else
            {
                // Walks up one level at a time and wraps the new element in a fresh parent for
                // each level that is missing. For example, for "Billing|a|b" when only "Billing"
                // exists, b is wrapped in a new "a", "Billing" is found, and the path stops at
                // "Billing".
                while(! (adding instanceof Application) )
                {
                    path = path.substring(0, path.lastIndexOf('|'));

                    if( master.getElementByPath(path) != null )
                    {
                        break;
                    }
                    
                    if( applicationName.equals(path) ) // ended back at the application level
                    {
                        before = new Application();
                        before.setInternal_name(applicationName);
                    }
                    else
                    {
                        before = new com.galrotor.management.configuration.Category();
                        before.setInternal_name(path.substring(path.lastIndexOf('|') + 1));
                    }

                    before.addAbstractCategory(adding);

                    adding = before;
                }

                // A newly built application is inserted under the suite name; anything else is
                // inserted under the deepest path that already exists.
                master.insert(adding instanceof Application ? suiteName : path, new Integer(Integer.MAX_VALUE), adding);
            }
        }
        catch (Throwable e)
        {
            // Any failure from the conversion or the master, including runtime errors, is reported
            // with the unexpected-error status.
            throw new ConfigurationServletException(e.getLocalizedMessage(), e, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
        }
 
        return null;
	}

}
