package com.galrotor.migration.framework.input;

import com.galrotor.migration.framework.canonical.ConfigurationFile;
import com.galrotor.migration.framework.exception.MigrationException;

import java.io.File;

/**
 * Input from a configuration file.  Subclasses implement varying
 * configuration file types (like text or property).
 */
public abstract class ConfigFileInputAdapter extends InputAdapter
{
	/**
	 * Set once by the constructor; subclasses read from this file in read().
	 */
	File configFile = null;

	/**
	* Constructor.  
	*/
	public ConfigFileInputAdapter(String name, File configFile)
	{
		// The name goes to the base class, which exposes it through getName().
		super(name);
		this.configFile = configFile;
    }

	/**
	 * Reads the config file and sets the configuration data
	 * into the {@link ConfigurationFile} that is returned.
	 * @return
	 * @throws MigrationException
	 */
	public abstract ConfigurationFile read() throws MigrationException;
}
