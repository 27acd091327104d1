/*
 * Contract for loading a named configuration, registering change listeners and releasing the
 * reader's resources.
 */
package com.galrotor.management.config.persistence;

import com.galrotor.management.config.Configuration;

public interface ConfigurationReader {

	
    public Configuration loadConfiguration(String configurationName);

    public void addConfigurationListener(ConfigurationListener configurationListener);

    public void close ();
}
