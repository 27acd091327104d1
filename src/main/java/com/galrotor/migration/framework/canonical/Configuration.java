package com.galrotor.migration.framework.canonical;

import com.galrotor.management.configuration.Suite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds the configuration of one software version: config files, databases, source-system suite
 * and preferences, and the ordered migration steps to apply.
 */
public class Configuration {
	private final Logger logger = Logger.getLogger(Configuration.class);
	
	// version of the Affinium software
	protected String _version = null;
	
	// configuration file catalog
	protected HashMap _configurationFiles = new HashMap();

	// configured DataSources
	protected HashMap _databases = new HashMap();
	
	// DataSources from source system
	protected HashMap _sourceDatabases = new HashMap();
	
	// Manager suite from source system
	protected Suite _suite;
        
        // Manager preferences from source system
        protected List _preferences = new ArrayList();

	// migrations to perform on the configuration
	protected LinkedHashSet _configurationMigrationSteps = new LinkedHashSet();

	/**
	 * Establish an instance of Configuration supporting the Affinium software
	 * at the passed version of code.
	 */
	public Configuration(String version) {
		this._version = version;
	}

	/**
	 * Configuration File catalog accessor.
	 * @return The Collection of ConfigFile objects currently defined.
	 */
	public Collection getConfigFiles() {
		return _configurationFiles.values();
	}

	/**
	 * Configuration File catalog mutator.
	 * @param configFile Element to add to the catalog.
	 */
	public void addConfigFile(ConfigurationFile configFile) {
		_configurationFiles.put(configFile.getName(), configFile);
	}

	/**
	 * Access a specific configuration file definition.
	 * @param name The name of the file being retrieved into the configuration.
	 * @return The corresponding ConfigFile object.
	 */
	public ConfigurationFile getConfigFile(String name) {
		return (ConfigurationFile)_configurationFiles.get(name);
	}
	
	/**
	 * Remove a Configuration File from the catalog.
	 * @param configFileName The name of the file eliminated from the configuration catalog.
	 */
	public void removeConfigFile(String configFileName) {
		_configurationFiles.remove(configFileName);
	}

	/**
	 * Version of the Affinium software this configuration describes.
	 * @return Version stamp for this configuration.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * Set the version of the current configuration.
	 * @param version Version of the Affinium software; may not be null.
	 */
	public void setVersion(String version) {
            logger.trace("Entering setVersion(" + version + ")...");
            if (version == null) {
                throw new IllegalArgumentException("version may not be null");
            }
            this._version = version;
	}

	/**
	 * Add a database to the configuration.  The first database registered under a name
	 * is also kept as the source database of that name.
	 */
	public void addDatabase(Database securityDatabase) {
            logger.trace("Entering addDatabase(securityDatabase)...");
            if (!this._sourceDatabases.containsKey(securityDatabase.getName())) {
                this._sourceDatabases.put(securityDatabase.getName(), securityDatabase);
            }
            this._databases.put(securityDatabase.getName(), securityDatabase);
	}
	
	/**
	 * Access the Database abstraction of a user data source.
	 * @param name Name of the database being queried.
	 * @return Database object which represents the database in the configuration.
	 */
	public Database getDatabase(String name) {
            logger.trace("Entering getDatabase(" + name + ")...");
            return (Database)_databases.get(name);
	}
        
        /**
         * Returns the first database registered under this name, even after it has been replaced
         * or removed.
         */
        public Database getSourceDatabase(String name) {
            logger.trace("Entering getSourceDatabase(" + name + ")...");
            return (Database)_sourceDatabases.get(name);
	}
	
	/**
	 * Remove a database from the configuration; the source database of that name is kept.
	 * @param databaseName The name of the database to remove from the configuration.
	 */
	public void removeDatabase(String databaseName) {
            logger.trace("Entering removeDatabase(" + databaseName + ")...");
            this._databases.remove(databaseName);
	}
	
	/**
	 * Record an action that must be taken on the target system to migrate the configuration.
	 */
	public void addConfigurationMigrationStep(ConfigurationMigrationOperator operator) {
            logger.trace("Entering addConfigurationMigrationStep(" + operator + ")...");
            this._configurationMigrationSteps.add(operator);
	}
	
	/**
	 * Access the recorded migration steps.
	 * @return Collection of migration steps yet to be performed.
	 **/
	public Collection getConfigurationMigrationSteps() {
            logger.trace("Entering getConfigurationMigrationSteps()...");
            return this._configurationMigrationSteps;
	}

	/**
	 * @return Returns the suite.
	 */
	public Suite getSuite() {
		return _suite;
	}

	/**
	 * @param suite The suite to set.
	 */
	public void setSuite(Suite suite) {
		this._suite = suite;
	}
}
