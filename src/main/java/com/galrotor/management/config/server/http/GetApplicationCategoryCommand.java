package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.legacy.Adapter;

import org.apache.log4j.Logger;

/**
 *
 * <p>This class is not intended to be instantiated directly.
 * Use the factory method in {@link CommandFactory}.</p>
 *
 * @see Command
 *
 */
public class GetApplicationCategoryCommand extends GetCommand
{
	private static Logger logger = Logger.getLogger(GetApplicationCategoryCommand.class.getName());

	public GetApplicationCategoryCommand(String suiteName, String applicationName, String categoryPath, String protocolVersion)
	{
		super(suiteName, applicationName, categoryPath, protocolVersion);
	}

	public String getCmd()
	{
		return "GetApplicationCategory";
	}

    /**
     * This command is used to return the configuration data, including properties, of the application
     * at the category path.
     * @return A fully populated category tree if data was found, a empty category if data is missing.
     */
    public Category execute() throws ConfigurationServletException
    {
        logger.trace("Entering GetApplicationCategoryCommand.execute()...");

        IConfigMaster master = Adapter.getBootstrapClient();

        logger.debug("master: " + master);
        
        ConfigurationElement element = null;
        Category result = null;
        Application app;

        try
        {
            Suite suite = master.getSuite();

            logger.info("applicationName: " + applicationName);

            app = (Application)suite.getChildMap().get(applicationName);

            if( categoryPath != null && categoryPath.trim().length() != 0)
            {
                if( app != null)
                    element = app.getElementByPath(categoryPath.replace('/','|'));
            }
            else
            {
                element = app;
            }
        }
        catch(Throwable e)
        {
            throw new ConfigurationServletException(e.getLocalizedMessage(), e, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
        }

        if( app == null )
        {
            logger.info("(app is null) No configuration data available for " + applicationName);
        }
        else if( element == null)
        {
            logger.info("No configuration data available for " + applicationName + "/" + categoryPath);
        }
        else
        {
            result = Adapter.convertToOld(element, null);
        }

        if( result == null )
        {
            //we are looking for a path, not a application level object (or fake object)
            if( categoryPath != null && categoryPath.trim().length() != 0 )
            {
                String parts[] = categoryPath.split("/");
                
                //we are maybe looking for a category we won't find, so we create it
                result = new Category(parts[0]);

                for(int cnt = 1; cnt < parts.length; ++cnt)
                {
                   Category son = new Category(parts[cnt]);
                   result.setCategory(son);
                   result = son;
                }
            }
            else // we were asked for the top level and it's the empty object, pass the name back to them so they know what they asked for
            {
                logger.info("GetApplicationCategoryCommand.execute(): Calling new Category(" + applicationName + ")...");
                result = new Category(applicationName);
            }
        }
 
        return result;
    }
}
