package com.galrotor.management.config.client.impl;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.CategoryContainer;
import com.galrotor.management.config.Configuration;

import java.io.File;
import java.util.Collection;

public class LocalConfiguration extends Configuration {

	/**
	 * The name of the property containing the name of the suite product.
	 */
	public static final String PROPERTY_SUITE_NAME = "suiteName";

	/**
	 * The name of the property containing the configuration client type, e.g. "HTTP" for the HTTP configuration
	 * mechanism.
	 */
	public static final String PROPERTY_CLIENT_TYPE = "clientType";

	/**
	 * The name of the property containing the full path to an application installation directory.
	 */
	public static final String PROPERTY_APPLICATION_HOME = "home";

	/**
	 * Bootstrap and application settings share one tree. Applications live under
	 * "applications/<name>".
	 */
	private static final String CATEGORY_PATH_BOOTSTRAP = "bootstrap";
	private static final String CATEGORY_PATH_APPLICATION_PREFIX = "applications/";

	private Configuration configuration;
	/**
	 * Reads and writes are delegated to the wrapped configuration; the superclass only takes its
	 * name.
	 */
	public LocalConfiguration(Configuration configuration) {
		super(configuration.getConfigurationName());
		this.configuration = configuration;
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#getConfigurationName()
	 */
	public String getConfigurationName() {
		return configuration.getConfigurationName();
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#getCategory(java.lang.String)
	 */
	public Category getCategory(String categoryPath) {
		return configuration.getCategory(categoryPath);
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#getCategories()
	 */
	@SuppressWarnings("unchecked")
	public Collection getCategories() {
		return configuration.getCategories();
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#getCategoryNames()
	 */
	public String[] getCategoryNames() {
		return configuration.getCategoryNames();
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#getParent()
	 */
	public CategoryContainer getParent() {
		return configuration.getParent();
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#setCategory(com.galrotor.management.config.Category, java.lang.String)
	 */
	public void setCategory(Category category, String categoryPath) {
		configuration.setCategory(category, categoryPath);
	}

	/* (non-Javadoc)
	 *
	 * @see com.galrotor.management.config.Configuration#removeCategory(java.lang.String)
	 */
	public void removeCategory(String categoryPath) {
		configuration.removeCategory(categoryPath);
	}

	/**
	 * Resolves the name of the suite product to which this application belongs.
	 *
	 * @return The suite name.
	 */
	public String getSuiteName() {
		return getBootstrapCategory().getStringProperty(PROPERTY_SUITE_NAME);
	}


	/**
	 * Resolves the client type.
	 *
	 * @return The client type.
	 */
	public String getClientType() {
		return getBootstrapCategory().getStringProperty(PROPERTY_CLIENT_TYPE);
	}


	/**
	 * Returns the full path to an application's Home directory.
	 *
	 * @return The application's Home directory.
	 *
	 * @param applicationName		The name of the application.
	 * @param required				Whether a value is required for the property.
	 */
	public File getApplicationHome(String applicationName, boolean required) {
		// Only the "home" property of the application category is read. required decides whether a
		// missing value is accepted.
		return getApplicationCategory(applicationName).getFileProperty(PROPERTY_APPLICATION_HOME, required);
	}



	public Category getBootstrapCategory() {
		return configuration.getCategory(CATEGORY_PATH_BOOTSTRAP);
	}

	public Category getApplicationCategory(String applicationName) {
		// A null name gives the path "applications/null"; this class does not check the name.
		return configuration.getCategory(CATEGORY_PATH_APPLICATION_PREFIX + applicationName);
	}
	public Category getApplicationCategory(String applicationName, String categoryPath) {
		// prepCategoryPath is expected to turn the sub-path into a suffix for the application
		// path, so the two join correctly.
		return configuration.getCategory(CATEGORY_PATH_APPLICATION_PREFIX + applicationName + prepCategoryPath(categoryPath));
	}
	public void setApplicationCategory(String applicationName, Category category, String categoryPath)	{
		// This goes through setCategory, so the write reaches the wrapped configuration and not
		// the superclass state.
		setCategory(category, CATEGORY_PATH_APPLICATION_PREFIX + applicationName + prepCategoryPath(categoryPath));
	}
}
