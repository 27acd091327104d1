package com.galrotor.management.config;

import com.galrotor.management.config.persistence.ConfigurationListener;
import com.galrotor.management.config.persistence.ConfigurationReader;
import com.galrotor.management.config.persistence.ConfigurationWriter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to configurations for configuration clients.
 * <p>The ConfigurationManager object retrieves data from a
 * {@link com.galrotor.management.config.persistence.ConfigurationReader ConfigurationReader}, and saves
 * updates to the configuration via a {@link com.galrotor.management.config.persistence.ConfigurationWriter ConfigurationWriter}.
 *
 * Loaded configurations are cached by name until the reader reports a change.
 *
 */
public class ConfigurationManager
{
    /**
     * Constructs this ConfigurationManager object with the specified
     * reader and writer objects
     * @param configurationReader Reader object used to load configuration information
     * @param configurationWriter Writer object used to save configuration information.
     */
    public ConfigurationManager(ConfigurationReader configurationReader, ConfigurationWriter configurationWriter) {
        // The reader must be non-null; it is dereferenced just below to register the cache
        // listener.
        this.configurationReader = configurationReader;
        this.configurationWriter = configurationWriter;
        // Registering here ties cache eviction to the reader's change notifications for the
        // lifetime of this manager.
        configurationReader.addConfigurationListener(new ConfigListener());
    }

    // ----------------------------------------------------------------
    //   Public methods
    // ----------------------------------------------------------------

    /**
     * Gets the configuration identified by the configurationName param,
     * loading it through the configuration reader and caching it if it
     * isn't cached yet.
     *
     * @param configurationName Unique name that identifies the configuration.
     *
     * @return The Configuration object with this name.
     */
    public Configuration getConfiguration(String configurationName) {
        // First, unlocked lookup; a hit skips locking entirely.
        Configuration configuration = (Configuration)configurationMap.get(configurationName);
        if (configuration == null) {
            // Locking on the interned name lets different names load in parallel while loads of
            // the same name are serialised. A null name throws NullPointerException here.
            synchronized (configurationName.intern()) {
                // Checked again under the lock so a concurrent caller that just loaded this name
                // is reused rather than loading it a second time.
                configuration = (Configuration)configurationMap.get(configurationName);
                if (configuration == null) {
                    configuration = configurationReader.loadConfiguration(configurationName);
                    // Whatever the reader returns is cached as is, so a null result is stored and
                    // the load is retried on the next call.
                    configurationMap.put(configurationName, configuration);
                }
            }
        }
        return configuration;
    }

    public SuiteConfiguration getSuiteConfiguration(String suiteName) {
        // Each call wraps the cached configuration in a new SuiteConfiguration; the wrappers are
        // not cached.
        return new SuiteConfiguration(getConfiguration(suiteName));
    }

    /**
     * Saves the configuration through the configuration writer.
     */
    public void saveConfiguration(Configuration configuration) {
        configurationWriter.saveConfiguration(configuration);
    }

    // ----------------------------------------------------------------
    //   Internal methods
    // ----------------------------------------------------------------
    // Drops a changed configuration from the cache
    private class ConfigListener implements ConfigurationListener
    {
        public void configurationChanged(String configurationName) {
            // Eviction only; the next getConfiguration call reloads the configuration from the
            // reader.
            configurationMap.remove(configurationName);
        }
    }

    //------------------------------------------------------------------------------
    // Instance members
    //------------------------------------------------------------------------------
    private ConfigurationReader configurationReader;
    private ConfigurationWriter configurationWriter;

    // Cache of the configuration objects -- map from configuration name to object
    private Map            configurationMap = Collections.synchronizedMap(new HashMap());


    /**
     * Finalize is overridden so that the reader and writer are closed.
     */
    protected void finalize() {
        // Lets the reader and writer be closed when the manager is collected without an explicit
        // close call.
        close();
    }

    /**
     * Closes the reader and writer associated with this object.
     */
    public void close() {
        // Either member may be null, so each is checked before closing.
        if (configurationReader != null)
            configurationReader.close();
        if (configurationWriter != null)
            configurationWriter.close();
    }
}
