/*
 * Bridges the newer datamodel configuration tree and the legacy management.config Category beans
 * in both directions. convertToOld walks a ConfigurationElement recursively into nested legacy
 * Categories. convertToNew walks a legacy Category into a target AbstractCategory and numbers
 * properties and subcategories by position. getInstalledApps runs convertToOld on each suite
 * application and builds an "installedApplications" category from their "navigation" children.
 * convertPath and createOldSkeleton are small string helpers for slash-separated paths, and all
 * methods are static with no state besides the logger.
 */
package com.galrotor.manager.configuration.legacy;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.CategoryContainer;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.AbstractCategory;
import com.galrotor.manager.configuration.datamodel.Application;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class Adapter
{
    // Logger
    private static Logger logger = Logger.getLogger(Adapter.class.getName());

    /**
     * Swaps every slash for a vertical bar, so "a/b/c" becomes "a|b|c".
     */
    public static String convertPath(String path)
    {
    	return path.replace('/', '|');
    }

    /**
     * Builds a legacy Category named after the element's internal name inside container cc and
     * returns it; a null element gives null.
     */
    public static Category convertToOld(ConfigurationElement element, CategoryContainer cc)
    {
    	if(element == null)
    		return null;

    	Category c = new Category(element.getInternal_name(), cc);

        // If this is a Property node then copy it over.
        if(element instanceof Property)
        {
            // A Property becomes a category that holds just that one property under its internal
            // name, with its display name set to empty.
            Property prop = (Property)element;
            c.setProperty(prop.getInternal_name(), prop.getValue());
            c.setName("");
        }
        // Otherwise copy over child properties and non-template child categories.
        else
        {
            // Child properties become properties of c. Each other child that is not a template is
            // converted recursively with c as its container and attached with setCategory, so
            // template children are dropped together with their whole subtrees.
            Iterator i = element.getChildren().iterator();
            while(i.hasNext())
            {
				ConfigurationElement child = (ConfigurationElement)i.next();
	            if(child instanceof Property)
	            {
	            	Property prop = (Property)child;
		    		c.setProperty(prop.getInternal_name(), prop.getValue());
				}
	            else
            	{
					if(!child.isTemplate())
            		c.setCategory(convertToOld(child, c));
            	}
            }
        }
        // 2 marks an explicit true, 0 leaves the value unset
        c.setHidden(element.isHidden() ? 2 : 0);
        c.setReadOnly(element.isRead_only() ? 2 : 0);
        return c;
    }

    public static Category createOldSkeleton(String path)
    {
        // The name is the text after the last slash: "apps/web/nav" gives "nav", and a path with
        // no slash gives the whole path because lastIndexOf returns -1 and the substring starts at
        // 0.
        if(path == null)
            return null;
        else
            return new Category(path.substring(path.lastIndexOf('/') + 1, path.length() ));
    }

    /**
     * Fills target from a legacy category and returns target. A null c gives null and leaves target
     * untouched.
     */
    public static AbstractCategory convertToNew(AbstractCategory target, Category c)
    throws ConfigurationElementException
    {
        if(c == null)
            return null;

        target.setInternal_name(c.getCategoryName());
        target.setHidden(c.isHidden());
        target.setRead_only(c.isReadOnly());

	    // hmm, need to preserve order and don't see a good way to do this
	    // other than sort by property key.  Or maybe an assumption that
	    // it won't matter from operationally standpoint...

	    TreeMap props = new TreeMap(c.getProperties());
        // Properties get parent_order 1, 2, 3 in key order. For example, legacy properties
        // {"port":"80","host":"x"} become StringProperty "host" with order 1 and "port" with order
        // 2, and each holds its string in one ConfigurationValue child. Each map value is cast to
        // String.
        int i = 1;
        Iterator iter = props.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry e = (Map.Entry)iter.next();
            ConfigurationValue cv = new ConfigurationValue();
            cv.setString_value((String)e.getValue());
            StringProperty sp = new StringProperty();
            sp.setInternal_name((String)e.getKey());
            sp.setParent_order(new Integer(i));
            sp.addChildValue(cv);
            target.addProperty(sp);
            ++i;
        }

        // Subcategories are numbered from 1 again, separately from properties, in the order
        // getCategories iterates them, and each is converted recursively into a fresh datamodel
        // Category.
        i = 1;
        for (iter = c.getCategories().iterator(); iter.hasNext(); )
        {
            AbstractCategory ac = convertToNew(new com.galrotor.manager.configuration.datamodel.Category(), (Category) iter.next());

            ac.setParent_order(new Integer(i));
            target.addAbstractCategory(ac);
            ++i;
        }

        return target;
    }

    public static Category getInstalledApps(IConfigurationManager configurationManager)
    throws AMSCheckedException, ConfigurationElementException
    {
        // The result is a fresh legacy Category that gets one subcategory per application with a
        // non-empty "navigation" child.
        String installedApplicationsName = "installedApplications";
        Category installedApplicationsCategory = new Category(installedApplicationsName);

        Application currentApplication = null;
        for (Iterator applications = configurationManager.getSuite().getChildApplications().iterator(); applications.hasNext();) 
        {
            currentApplication = (Application)applications.next();
            if(logger.isDebugEnabled()) logger.debug("Looking up " + currentApplication.getInternal_name());
            // Convert it to old representation
            Category applicationCategory = Adapter.convertToOld(currentApplication, installedApplicationsCategory);
            // Applications that have no "navigation" child are skipped.
            Category applicationNavigationCategory = applicationCategory.getCategory("navigation");
            if(applicationNavigationCategory == null)
                continue;

            // Skip applications without navigation properties and fill in missing defaults for the rest.
            Map m = applicationNavigationCategory.getPropertiesMap();

            if(m == null || m.size() == 0)
                continue;

            // The navigation category takes the application category's name. The three checks
            // below fill seedName, type and displayName from the application category's getName()
            // only when the navigation properties lack them, so values already present are kept.
            applicationNavigationCategory.setName(applicationCategory.getCategoryName());

            if(applicationNavigationCategory.getStringProperty("seedName") == null)
                applicationNavigationCategory.setStringProperty("seedName", applicationCategory.getName());
            if(applicationNavigationCategory.getStringProperty("type") == null)
               applicationNavigationCategory.setStringProperty("type", applicationCategory.getName());
            if(applicationNavigationCategory.getStringProperty("displayName") == null)
               applicationNavigationCategory.setStringProperty("displayName", applicationCategory.getName());
            
            // Only navigation categories that passed both checks are added; the full application
            // categories built by convertToOld are not.
            installedApplicationsCategory.setCategory(applicationNavigationCategory);
        }

        return installedApplicationsCategory;
    }
}
