package com.galrotor.config.client;

import com.galrotor.config.Category;

import java.net.URL;
import java.util.Collection;

/**
 * Older client interface kept for existing callers; the shown implementation forwards each call to
 * the management configuration client, and two methods here are rejected at run time by that
 * implementation.
 */
public interface ConfigurationClient {

    /**
     * Name of the environment variable holding the suite home directory; it is only declared here,
     * and nothing shown reads it.
     */
    public static final String DEFAULT_SUITE_HOME_ENVVAR = "AFFINIUM_HOME";

    /**
     * Get the root bootstrap category
     * @return The bootstrap Category
     */
    public Category getBootstrapCategory();


    /**
     * Get the URL of the common configuration server being used by the
     * suite.
     * @return The URL of the common configuration server being used by the suite.
     */
    public URL getConfigurationServerBaseURL();


    /**
     * Get the name of the suite being configured
     * @return The suite name
     */
    public String getSuiteName();


    /**
     * Get the default application name used by this configuration
     * client instance
     * @return The name of the default application being used by the client
     */
    public String getDefaultApplicationName();


    /**
     * Set the name of the default application for the
     * configuration client instance
     * @param defaultApplicationName
     */
    public void setDefaultApplicationName( String defaultApplicationName );


    /**
     * Get the suite category by category path
     * @param categoryPath The search category path
     * @return The category
     */
    public Category getSuiteCategory( String categoryPath );


    /**
     * Get the application category by category path for the default application
     * @param categoryPath The search category path
     * @return The category
     */
    public Category getApplicationCategory(String categoryPath);


    /**
     * Get the specified category by category path and the specified application
     * @param applicationName The name of the application to return properties for.
     * @param categoryPath The search category path
     * @return The category
     */
    public Category getApplicationCategory(String applicationName, String categoryPath);


    /**
     * Save the specified application category for the default application
     * @param category The category to save
     * @param categoryPath The full path to the category.
     */
    public void saveApplicationCategory(Category category,String categoryPath);


    /**
     * Save the specified application category for the specific application
     * @param applicationName The name of the application this property belongs to.
     * @param category The category to save
     * @param categoryPath The full path to the category.
     */
    public void saveApplicationCategory(String applicationName, Category category, String categoryPath);


    /**
     * Get a collection of the installed applications on the configuration server.
     */
    public Collection getInstalledApplications();

}
