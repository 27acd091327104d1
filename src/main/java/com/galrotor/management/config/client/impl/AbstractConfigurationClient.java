package com.galrotor.management.config.client.impl;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.util.HomeUtil;

import java.io.File;
import java.net.URL;

/**
 * Partially fulfills the contract defined by the {@link ConfigurationClient} interface for the purpose of
 * coordinating among different implementations.
 */
public abstract class AbstractConfigurationClient implements ConfigurationClient {

    /**
     * The name of the setting that specifies the base URL of the configuration server.
     */
    private static final String SETTING_CONFIGURATION_SERVER_BASE_URL = "configurationServerBaseURL";


    /**
     * The installation directory for the suite product.
     */
    private File _suiteHomeDir;

    /**
     * The name of the application whose configuration this client accesses.
     */
    private String _applicationName;

    /**
     * The locally cached bootstrap configuration.
     */
    private LocalConfiguration _localConfiguration;

    /**
     * Cached copy of the application's installation directory.
     */
    private File _applicationHomeDir = null;


    /**
     * Constructor.
     *
     * @param suiteHomeDir        The installation directory for the suite product of which this application is a component.
     * @param applicationName      The name of the application whose configuration this client accesses.
     * @param localConfiguration    The locally cached bootstrap configuration.
     */
    public AbstractConfigurationClient(File suiteHomeDir, String applicationName,
                                       LocalConfiguration localConfiguration)
    {
        // No argument is checked here; an empty application name only fails later, in the methods
        // that call verifyApplicationName.
        _suiteHomeDir = suiteHomeDir;
        _applicationName = applicationName;
        _localConfiguration = localConfiguration;
    }




    /**
     * <p>
     * Returns the suite name to which this application belongs.
     * </p>
     */
    public String getSuiteName() {
        // The suite name is read from the bootstrap category on every call, never cached.
        return _localConfiguration.getSuiteName();
    }


    /**
     * <p>
     * Returns the string identifying the application whose configuration this client is accessing.
     * </p>
     */
    public String getApplicationName() {
        return _applicationName;
    }


    /**
     * <p>
     * Retrieves the bootstrap category of the local configuration.
     * </p>
     *
     * @return The bootstrap configuration category.
     */
    public Category getBootstrapCategory() {
        return _localConfiguration.getBootstrapCategory();
    }


    /**
     * <p>
     * Returns the category containing the local installation-specific configuration settings for the application.
     * </p>
     */
    public Category getLocalApplicationCategory() {
        // The name is checked first because the lookup path is built from it and would otherwise
        // name no application.
        verifyApplicationName();
        return _localConfiguration.getApplicationCategory(_applicationName);
    }


    /**
     * <p>
     * Returns the full path to the application installation directory.
     * </p>
     */
    public File getApplicationHome() {
        verifyApplicationName();
        // The directory is resolved once and then reused, so later changes to the local
        // configuration or suite home do not affect the returned value.
        if (_applicationHomeDir == null) {
            _applicationHomeDir = HomeUtil.resolveApplicationHomeDir(_suiteHomeDir, _applicationName,
                                                                     _localConfiguration);
        }
        return _applicationHomeDir;
    }


    /**
     * <p>
     * Returns the full path to the suite installation directory.
     * </p>
     */
    public File getSuiteHome() {
        return _suiteHomeDir;
    }

    /**
     * <p>
     * Specifies the base URL of the configuration servlet, as specified
     * by the "bootstrap" configuration settings.
     * </p>
     */
    public URL getConfigurationServerBaseURL() {
    	// The false argument marks the setting as not required, so the result may be null when
    	// bootstrap lacks it; callers that dereference it will then fail.
    	return _localConfiguration.getBootstrapCategory().getURLProperty(SETTING_CONFIGURATION_SERVER_BASE_URL, false);
    }

    /**
     * Confirms that a valid, non-empty application name has been set. If this is not the case, an
     * {@link ConfigurationException} is thrown.
     *
     * @return A validated application name.
     * @exception ConfigurationException if an application name has not been set.
     */
    protected String verifyApplicationName() {
        // Both null and empty names are rejected, so every application-scoped call fails fast here
        // instead of building a request or lookup with no application.
        if (StringUtil.isEmpty(_applicationName))
            throw new ConfigurationException("The application name has not been set.");
        return _applicationName;
    }


    /* (non-Javadoc)
    * @see java.lang.Object#finalize()
    */
    @Override
    protected void finalize() throws Throwable {
        // This only delegates to the superclass and adds no cleanup of its own.
        super.finalize();
    }

}
