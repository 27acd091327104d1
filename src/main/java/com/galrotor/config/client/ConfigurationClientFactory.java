/*
 * Builds the older ConfigurationClient by wrapping a client from the management package's factory.
 * The no-argument form passes a null application name through.
 */
package com.galrotor.config.client;

import com.galrotor.config.client.impl.ConfigurationClientImpl;

public class ConfigurationClientFactory {

    public static ConfigurationClient createConfigurationClient() {
        return createConfigurationClient(null);
    }

    public static ConfigurationClient createConfigurationClient(String applicationName) {
        return new ConfigurationClientImpl(com.galrotor.management.config.client.ConfigurationClientFactory.createConfigurationClient(applicationName));
    }
}
