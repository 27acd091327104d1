/*
 * Wraps one registered application's configuration category and reads its properties by name,
 * supplying fallbacks where a default is given. The static factories turn a list of such
 * categories into InstalledApplication objects, taking each name from the category's seedName
 * property and, unless asked otherwise, dropping daemon applications. DefaultComparator sorts the
 * results by display name.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.configuration.datamodel.ICategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Bundles information about an application that is registered in the Affinium configuration server.
 */
public class InstalledApplication
{
    public static final String PROPERTY_HOME = "home";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_SERVER_URL = "serverURL";
    public static final String PROPERTY_WELCOME_PAGE_URI = "welcomePageURI";
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_IS_DAEMON = "isDaemon";
    public static final String PROPERTY_HTTP_PORT = "httpPort";
    public static final String PROPERTY_HTTPS_PORT = "httpsPort";

    /**
     * When built by the factories this holds the category's seedName value; it is also the
     * fallback display name.
     */
    private String applicationName;
    private ICategory category;
    
    public InstalledApplication(String applicationName, ICategory category)
    {
        this.applicationName = applicationName;
        this.category = category;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public String getDisplayName()
    {
        // Falls back to applicationName, so a category without displayName still sorts and
        // displays under its seed name.
        return this.category.getStringProperty(PROPERTY_DISPLAY_NAME, applicationName);
    }


    public String getServerURL()
    {
        return this.category.getStringProperty(PROPERTY_SERVER_URL);
    }


    public String getWelcomePageURI()
    {
        return this.category.getStringProperty(PROPERTY_WELCOME_PAGE_URI);
    }

    public String getType() {
    	return this.category.getStringProperty(PROPERTY_TYPE);
    }
    
    public boolean isDaemon() {
		// Only a value equal to "false", ignoring case, counts as not a daemon, with "false" as
		// the fallback; so "TRUE", "yes" or "1" all make this return true.
		return !(this.category.getRadioProperty(PROPERTY_IS_DAEMON, "false").equalsIgnoreCase("false"));
	}

	public int getHttpPort() {
    	
    	// 7001 is passed as the fallback port.
    	return this.category.getIntegerProperty(PROPERTY_HTTP_PORT, Integer.valueOf(7001));
    }
	
	public int getHttpsPort() {
    	
    	// Defaults to 7002, the secure port beside the plain default 7001, when the property is absent.
    	return this.category.getIntegerProperty(PROPERTY_HTTPS_PORT, Integer.valueOf(7002));
    }
	
	public ICategory getCategory()
	{
	    return this.category;
	}
	
	/**
	 * Orders InstalledApplications by their display name.
	 */
	public static class DefaultComparator implements Comparator<Object> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Casts without checking, so comparing anything other than InstalledApplication throws
            // ClassCastException.
            InstalledApplication app1 = (InstalledApplication) o1;
            InstalledApplication app2 = (InstalledApplication) o2;
            return app1.getDisplayName().compareTo(app2.getDisplayName());
        }
	    
	}

    public static Collection<InstalledApplication> createInstalledApplications(
            List<ICategory> installedApplicationCategories, boolean includeDaemons)
    {
        // Sized to the input list, though the result can be smaller once daemons are skipped.
        Collection<InstalledApplication> installedApplications = new ArrayList<InstalledApplication>(installedApplicationCategories.size());
        Iterator<ICategory> iter = installedApplicationCategories.iterator();
        boolean isDaemon;
        ICategory installedAppCategory;

        while(iter.hasNext())
        {
            installedAppCategory = iter.next();
            
            if (!includeDaemons)
            {
            	// Same test as isDaemon(), applied to the raw category before any wrapper exists.
            	isDaemon = !(installedAppCategory.getRadioProperty("isDaemon", "false").equalsIgnoreCase("false"));
            	if (isDaemon) 
            	{
            		continue;
            	}
            }

            // The application name comes from the seedName property, not from the category's own
            // name.
            installedApplications.add(new InstalledApplication(installedAppCategory.getStringProperty("seedName"),
                    installedAppCategory));
        }

        return installedApplications;

    }

    public static Collection<InstalledApplication> createInstalledApplications(
            List<ICategory> installedApplicationCategories)
    {
    	// Daemon applications are left out by default.
    	return createInstalledApplications(installedApplicationCategories, false);
        
    }
}
