/*
 * Callback that receives the name of a configuration that has changed.
 */
package com.galrotor.management.config.persistence;

import java.util.EventListener;

public interface ConfigurationListener extends EventListener{

	
    public void configurationChanged(String configurationName);
}
