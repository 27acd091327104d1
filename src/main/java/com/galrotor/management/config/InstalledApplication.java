/*
 * Wraps one configuration Category that describes an installed application and reads its named
 * properties, passing defaults for the display name and the two ports. A static factory builds one
 * wrapper for each child of a parent category, and can skip children flagged as daemons.
 * DefaultComparator orders the wrappers by display name.
 */
package com.galrotor.management.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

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
     * Only the name and a reference to the category are kept, and each getter reads the category
     * again on every call instead of caching values at construction.
     */
    public InstalledApplication(String applicationName, Category category) {
        this.applicationName = applicationName;
        this.category = category;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getDisplayName() {
        // applicationName is passed as the fallback argument, so the sort in DefaultComparator
        // runs on this value whether or not displayName is set.
        return category.getStringProperty(PROPERTY_DISPLAY_NAME, applicationName);
    }

    public String getServerURL() {
        return category.getStringProperty(PROPERTY_SERVER_URL);
    }

    public String getWelcomePageURI() {
        return category.getStringProperty(PROPERTY_WELCOME_PAGE_URI);
    }

    public File getApplicationHome() {
        return category.getFileProperty(PROPERTY_HOME);
    }

    public String getType() {
        return category.getStringProperty(PROPERTY_TYPE);
    }

    public boolean isDaemon() {
        Boolean isDaemon = category.getBooleanProperty(InstalledApplication.PROPERTY_IS_DAEMON);
        // A missing isDaemon property arrives as null and counts as false, and a set value is
        // unboxed, so a category with no isDaemon entry reports a non-daemon.
        if (isDaemon == null)
            return false;
        else
            return isDaemon;
    }

    public int getHttpPort() {
        return category.getIntProperty(PROPERTY_HTTP_PORT, 7001);
    }

    public int getHttpsPort() {
        // Returns 7002, the secure port beside the plain default 7001, when httpsPort is not set.
        return category.getIntProperty(PROPERTY_HTTPS_PORT, 7002);
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Comparator that sorts installed applications by displayName.
     */
    public static class DefaultComparator implements Comparator<Object>
    {
        public DefaultComparator() {
        }

        /**
         * Both arguments are cast with no type check, so any other object type throws
         * ClassCastException. String.compareTo compares character values, so "Zeta" sorts before
         * "alpha".
         */
        public int compare(Object o1, Object o2) {
            InstalledApplication app1 = (InstalledApplication)o1;
            InstalledApplication app2 = (InstalledApplication)o2;
            return app1.getDisplayName().compareTo(app2.getDisplayName());
        }
    }

    public static Collection<InstalledApplication> createInstalledApplications(Category installedApplicationsCategory, boolean includeDaemons) {
        // We will make a new collection rather than just returning the original collection
        Collection<Category> installedApplicationCategories = installedApplicationsCategory.getCategories();
        // Returns a new ArrayList, sized up front to the child count and filled in the children's
        // iteration order. When includeDaemons is true, no child is skipped.
        Collection<InstalledApplication> installedApplications = new ArrayList<InstalledApplication>(installedApplicationCategories.size());

        Iterator<Category> iter = installedApplicationCategories.iterator();
        while (iter.hasNext()) {
            Category installedAppCategory = iter.next();
            if (!includeDaemons) {
                // If we don't want to include daemons, check the isDaemon property
                Boolean isDaemon = installedAppCategory.getBooleanProperty(InstalledApplication.PROPERTY_IS_DAEMON);
                // Only an explicit true skips a child, and null or false keeps it, which matches
                // the rule in isDaemon().
                if ((isDaemon != null) && isDaemon.booleanValue())
                    continue;    // This is a daemon, so go no further
            }

            // The child category's own name becomes the application name, which is also the
            // display name whenever displayName is unset.
            installedApplications.add(new InstalledApplication(installedAppCategory.getCategoryName(), installedAppCategory));
        }

        return installedApplications;
    }

    /**
     * Returns a new collection of installed applications -- one for each child
     * of the "installed applications" category that isn't a daemon.
     */
    public static Collection<InstalledApplication> createInstalledApplications(Category installedApplicationsCategory) {
        return createInstalledApplications(installedApplicationsCategory, false);
    }


    //------------------------------------------------------------------------------
    // Instance members
    //------------------------------------------------------------------------------

    private String applicationName;
    private Category category;
}
