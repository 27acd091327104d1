package com.galrotor.management.config.client;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigurationCheckedException;
import com.galrotor.management.config.InstalledApplication;

import java.io.File;
import java.net.URL;
import java.util.Collection;

/**
 * Client for one application's configuration within a Suite; the application name is fixed when
 * the client is created.
 */
public interface ConfigurationClient {

	/** 
     * Returns the constant name of the Suite that is used for the Suite category under <code>Unica | Settings | Configuration</code>.
	 * @return Constant Suite name
	 */
	public String getSuiteName();
	
	/**
     * Returns the constant name of the application used  under <code>Unica | Settings | Configuration</code> at this instance.
	 * @return Constant application name
	 */
	public String getApplicationName();
	
	/**
	 * Getter for bootstrap properties.
	 * @return Category containing bootstrap properties and settings
	 */
	public Category getBootstrapCategory();
	
	/**
	 * Getter for application local configuration.
	 * @return Category containing local configuration for this application instance
	 */
	public Category getLocalApplicationCategory();
	
	/**
	 * Getter of the Suite home directory
	 * @return Suite home directory
	 */
	public File getSuiteHome();

	/**
	 * Getter of the Application home directory
	 * @return Application home directory 
	 */
	public File getApplicationHome();
	
	/**
	 * Get the url reachable by the external world to interact with the configuration server.
	 * @return Configuration server URL
	 */
	public URL getConfigurationServerBaseURL();

	/**
	 * @return the suite configuration category at the given path.
	 */
	public Category getSuiteCategory(String categoryPath);

	/**
	 * @return the application configuration category at the given path.
	 */
	public Category getApplicationCategory(String categoryPath);
	
	/**
	 * Get configuration element of an application other than this one.
	 * This function allows client to get any Application configuration.
	 * @param applicationName Application Name
	 * @param categoryPath Category path
	 * @return Application configuration values
	 */
	public Category getOtherApplicationCategory(String applicationName, String categoryPath);


	/**
	 * Saves the given root category as this application's configuration; the second argument names
	 * a preference key.
	 */
	public void saveApplicationCategory(Category rootCategory, String instanceNameLastUsedPrefKey);

	/**
	 * @return the list of applications which are installed in the current Suite.
	 */
	public Collection<InstalledApplication> getInstalledApplications();


	/**
	 * @return the instance navigation information
	 */
	public Collection<InstalledApplication> getInstanceNavigationInfo();

	/**
	 * @return the instance navigation information
	 */
	public Collection<InstalledApplication> getInstanceNavigationInfo(boolean requireMultiCluster);

	public String getServerGroupName();

	/**
	 * Destroy the underlying client
	 */
	public void close();
		

	public Category getTemplateCategory(String categoryName);


	/**
	 * Stores the category tree as this application's configuration; when overwrite is false an
	 * existing configuration is not replaced.
	 */
	void registerConfiguration(Category category, boolean overwrite) 
	throws ConfigurationCheckedException;

	/**
	 * Removes all configuration registered for this client's application.
	 */
	void unregisterConfiguration() throws ConfigurationCheckedException;


}
