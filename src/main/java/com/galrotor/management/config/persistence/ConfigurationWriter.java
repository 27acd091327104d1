/*
 * Contract for persisting a configuration and releasing the writer's resources.
 */
package com.galrotor.management.config.persistence;

import com.galrotor.management.config.Configuration;

public interface ConfigurationWriter {
	
    public void saveConfiguration (Configuration configuration);

    public void close ();
    
}
