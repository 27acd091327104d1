package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.management.config.Category;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.legacy.Adapter;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 *
 * 	<p>This class is not intended to be instantiated directly.  Use
 * the factory method in {@link CommandFactory}.</p>
 *
 * @see Command
 *
 */
public class DeleteApplicationCategoryCommand extends PostCommand
{
  private static Logger logger = Logger.getLogger(DeleteApplicationCategoryCommand.class);

  public DeleteApplicationCategoryCommand(String suiteName, String applicationName, String categoryPath, Document bodyDocument, String protocolVersion)
  {
    super(suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
  }

  public String getCmd()
  {
    return "DeleteApplicationCategory";
  }

  /**
   * Execute the command.
   *
   * @return always null
   */
  public Category execute() throws ConfigurationServletException
  {
    logger.debug("Executing DeleteApplicationCategory command...");

    if(applicationName.equals("Manager"))
    {
        logger.error("Asked to remove Manager application information. Finishing without removing application.");

        return null;
    }

    IConfigMaster master = Adapter.getBootstrapClient();

    try
    {
        Suite suite = master.getSuite();
        Application app = (Application)suite.getChildMap().get(applicationName);
        
        if( app != null)
            master.delete(app);
    }
    catch(Throwable t)
    {
        throw new ConfigurationServletException(t.getLocalizedMessage(), t, ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
    }

    return null;
  }

  /**
   * Removes the instance whose guid is passed in from its server group.
   * 
   * This method updates the category passed in, removing it, then
   * makes proper adjustments to the order of the instances.
   * 
   * @param serverGroupCategory the server group category
   * @param guid the guid of the instance to remove
   */
  public static void removeInstance(Category serverGroupCategory, String guid)
  {
    String indexCode = findInstanceInServerGroup(serverGroupCategory, guid);
    int numInstances = serverGroupCategory.getCategories().size();

    //if indexCode is null, the instance we're trying to delete already doesn't exist, just return
    if(indexCode == null)
    {
      return;
    }

    serverGroupCategory.removeCategory(String.valueOf(indexCode));

    int index = 0;

    try
    {
      index = Integer.parseInt(indexCode.substring(8));
      index++;
    }
    catch(NumberFormatException e)
    {
      throw new IllegalArgumentException("servergroup name is not of format instance+orderNumber");
    }

    for(int i = index; i <= numInstances; i++)
    {
      //move everything above instanceNumber to the left
      Category instanceToMove =
          serverGroupCategory.getCategory("instance" + String.valueOf(i));

      //new number gets i-1, by placing i at one lower place in the list
      instanceToMove.setName("instance" + String.valueOf(i - 1));
    }
  }
	
  /**
   * Finds the instance with the given guid in the server group.
   *
   * @param serverGroupCategory the server group category
   * @param guid the guid of the instance
   * @return the category name of the instance, or null if not found
   */
  public static String findInstanceInServerGroup(Category serverGroupCategory, String guid)
  {
    String index = null;

    Collection groupInstances = serverGroupCategory.getCategories();

    Iterator iter = groupInstances.iterator();
    Category instance = null;
    
    while(iter.hasNext())
    {
      instance = (Category)iter.next();
      
      if(instance.getStringProperty("guid", true).equals(guid))
      {
          index = instance.getCategoryName();

        break;
      }
    }

    return index;
	}
}
