package com.galrotor.management.config.client.impl;

import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.CategoryContainer;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.util.HomeUtil;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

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


    /**
     * Returns null for every path except this exact one; the comparison is case-sensitive and a
     * null path throws NullPointerException. Both the HTTP and the local client serve this one template.
     */
    public Category getTemplateCategory(String categoryPath) {
        Logger.getLogger(getClass()).trace("Entering getTemplateCategory(" + categoryPath + ")...");

        // Only the Campaign data source template is built in
        if (!categoryPath.equals("Campaign/DataSources/7.0"))
            return null;

        // Builds the tree 7.0 > Databases > SQLServer, with each child both created under its
        // parent and registered on it by name.
        Category    rootCategory = new Category("7.0", (CategoryContainer)null);
        Category    databasesCategory = new Category("Databases", rootCategory);
        rootCategory.setCategory(databasesCategory, databasesCategory.getCategoryName());
        Category    sqlServerCategory = new Category("SQLServer", databasesCategory);
        databasesCategory.setCategory(sqlServerCategory, sqlServerCategory.getCategoryName());

        // Marks SQLServer as the leaf of the template tree.
        sqlServerCategory.setStringProperty("isLeaf", "true");

        // The JNDI name is a placeholder the user must replace; properties set to an empty string
        // are present but unset.
        sqlServerCategory.setStringProperty("JndiName", "[CHANGE ME]");
        sqlServerCategory.setStringProperty("Type", "SQLServer");
        sqlServerCategory.setStringProperty("AllowSegmentUsingSQLCase", "TRUE");
        sqlServerCategory.setStringProperty("AllowTempTables", "TRUE");
        sqlServerCategory.setStringProperty("ASMSaveDBAuthentication", "TRUE");
        sqlServerCategory.setStringProperty("ASMUserForDBCredentials", "");
        sqlServerCategory.setStringProperty("BulkInsertBlockSize", "100");
        sqlServerCategory.setStringProperty("BulkReaderBlockSize", "2500");
        sqlServerCategory.setStringProperty("ConnectionCacheSize", "0");
        sqlServerCategory.setStringProperty("DateFormat", "DELIM_Y_M_D");
        sqlServerCategory.setStringProperty("DateOutputFormatString", "%Y/%m/%d");
        sqlServerCategory.setStringProperty("DateTimeFormat", "DT_DELIM_Y_M_D");
        sqlServerCategory.setStringProperty("DateTimeOutputFormatString", "%Y/%m/%d %H:%M:%S");
        sqlServerCategory.setStringProperty("DefaultScale", "0");
        sqlServerCategory.setStringProperty("DeleteAsRecreate", "FALSE");
        sqlServerCategory.setStringProperty("DisallowTempTableDirectCreate", "FALSE");
        sqlServerCategory.setStringProperty("DSN", "");
        sqlServerCategory.setStringProperty("DSNUsingOSAuthentication", "FALSE");
        sqlServerCategory.setStringProperty("EnableSelectDistinct", "FALSE");
        sqlServerCategory.setStringProperty("EnableSelectOrderBy", "TRUE");
        sqlServerCategory.setStringProperty("ExcludeFromTableDisplay", "UAC_*");
        sqlServerCategory.setStringProperty("ExtractTablePrefix", "UAC");
        sqlServerCategory.setStringProperty("ForceNumeric", "FALSE");
        sqlServerCategory.setStringProperty("InactiveConnectionTimeout", "120");
        sqlServerCategory.setStringProperty("InsertLogSize", "100000");
        sqlServerCategory.setStringProperty("LoaderCommand", "");
        sqlServerCategory.setStringProperty("LoaderCommandForAppend", "");
        sqlServerCategory.setStringProperty("LoaderControlFileTemplate", "");
        sqlServerCategory.setStringProperty("LoaderControlFileTemplateForAppend", "");
        sqlServerCategory.setStringProperty("LoaderDelimiter", "");
        sqlServerCategory.setStringProperty("LoaderDelimiterForAppend", "");
        sqlServerCategory.setStringProperty("LoaderDelimiterAtEnd", "FALSE");
        sqlServerCategory.setStringProperty("LoaderDelimiterAtEndForAppend", "FALSE");
        sqlServerCategory.setStringProperty("MaxQueryThreads", "8");
        sqlServerCategory.setStringProperty("MaxRowFetchRecords", "100");
        sqlServerCategory.setStringProperty("MaxTempTableJoinPctSelectAll", "90");
        sqlServerCategory.setStringProperty("MaxTempTableJoinPctWithCondition", "20");
        sqlServerCategory.setStringProperty("NumberOfRetries", "0");
        sqlServerCategory.setStringProperty("OwnerForTableDisplay", "");
        sqlServerCategory.setStringProperty("PadTextWithSpaces", "");
        sqlServerCategory.setStringProperty("PostTempTableCreateRunScript", "");
        sqlServerCategory.setStringProperty("PrefixOnSelectSQL", "");
        sqlServerCategory.setStringProperty("QueryThreadSleep", "TRUE");
        sqlServerCategory.setStringProperty("ReaderLogSize", "1000000");
        sqlServerCategory.setStringProperty("ShareConnection", "FALSE");
        sqlServerCategory.setStringProperty("SQLOnConnect", "");
        sqlServerCategory.setStringProperty("StringEncoding", "");
        sqlServerCategory.setStringProperty("SuffixOnAllOtherSQL", "");
        sqlServerCategory.setStringProperty("SuffixOnCreateDateField", "");
        sqlServerCategory.setStringProperty("SuffixOnInsertSQL", "");
        sqlServerCategory.setStringProperty("SuffixOnSelectSQL", "");
        sqlServerCategory.setStringProperty("SuffixOnTempTableCreation", "");
        sqlServerCategory.setStringProperty("SuffixOnUserBaseTableCreation", "");
        sqlServerCategory.setStringProperty("SuffixOnUserTableCreation", "");
        sqlServerCategory.setStringProperty("TempTablePostExecutionSQL", "");
        sqlServerCategory.setStringProperty("TempTablePrefix", "UAC");
        sqlServerCategory.setStringProperty("UseSQLToProfile", "FALSE");

        return rootCategory;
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
