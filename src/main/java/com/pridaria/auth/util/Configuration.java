/*
 * Serves as a static facade over one Properties table that it shares by reference with
 * com.galrotor.manager.web.auth.util.Configuration, so values set in either class are visible
 * through both. Each getter and setter pair maps a Java name to one fixed key and goes through
 * getValue or setValue. init merges a properties file into that shared table. Keys never set read
 * back as null, apart from the charset, which is a constant, and the manager home, which falls
 * back to the other class. Many getters log the value they return at debug level.
 */
package com.pridaria.auth.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Contains base configuration info for the application, and functions for getting and setting all
 * configuration values.
 */
public class Configuration {
    /**
     * Used only for trace and debug messages; no method here logs at warn or error.
     */
    private static final Logger logger = Logger.getLogger(Configuration.class);

    /**
     * This is public and mutable, so callers can bypass the getters below. Only init locks it.
     * Properties methods are themselves synchronized, but a get during a load can see a partly
     * loaded map. It is the table of com.galrotor.manager.web.auth.util.Configuration, which
     * InitConfig fills.
     */
    public static Properties _configMap = com.galrotor.manager.web.auth.util.Configuration._configMap;

    /**
     * Protected so that code outside the package and its subclasses cannot create instances; every
     * useful member is static, and only toString needs an instance.
     */
    protected Configuration() {
    }

    /**
     * Properties.getProperty returns null for a missing key and also looks in any defaults table
     * the Properties holds, so callers must handle null.
     */
    public static String getValue(String configName) {
        return _configMap.getProperty(configName);
    }

    /**
     * Properties inherits Hashtable's put, so a null name or null value throws
     * NullPointerException instead of clearing the entry; a key cannot be removed through this
     * class.
     */
    public static void setValue(String configName, String configValue) {
        _configMap.setProperty(configName, configValue);
    }

    /**
     * Properties.load adds or replaces entries and never clears the table, so keys that are
     * missing from the file keep their earlier values. Calling it twice layers files in order: the
     * last file to set a key wins. A missing file raises FileNotFoundException before anything is
     * loaded.
     */
    public static void init(String configFile) throws IOException, FileNotFoundException {
        // Locks the same object whose Properties methods synchronize on themselves, so other
        // callers' get and set calls wait while the load runs.
        synchronized (_configMap) {
            _configMap.load(new FileInputStream(configFile));
        }
    }

    public static String getApplicationRoot() {
        return getValue("uasm.root_dir");
    }

    public static void setApplicationRoot(String applicationRoot) {
        setValue("uasm.root_dir", applicationRoot);
    }

    /**
     * Fixed value that does not depend on the table; setting a charset key in the file has no
     * effect here.
     */
    public static String getCharsetEncoding() {
        return "UTF-8";
    }

    public static String getLdapConfigFile() {
        logger.trace("Entering getLdapConfigFile()...");
        return getValue("uasm.ldap_config_file");
    }

    public static void setLdapConfigFile(String ldapConfigFile) {
        setValue("uasm.ldap_config_file", ldapConfigFile);
    }

    public static String getLog4jConfig() {
        return getValue("uasm.log4jconfig");
    }

    public static void setLog4jConfig(String log4jConfigFile) {
        setValue("uasm.log4jconfig", log4jConfigFile);
    }

    public static String getManagerHome() {
        // This key has no "uasm." prefix, unlike most others, so the file must use exactly
        // "MANAGER_HOME". Without it, the home that InitConfig recorded is used.
        String managerHome = getValue("MANAGER_HOME");
        if (managerHome == null) {
            // Reached only when MANAGER_HOME is absent, so a value in this table always takes
            // precedence over the other class's value.
            managerHome = com.galrotor.manager.web.auth.util.Configuration.getManagerHome();
        }
        return managerHome;
    }

    public static void setManagerHome(String managerHome) {
        setValue("MANAGER_HOME", managerHome);
    }

    public static String getDataSource() {
        String datasource = getValue("uasm.data_source");
        logger.debug("Datasource: " + datasource);
        return datasource;
    }

    public static void setDataSource(String datasource) {
        setValue("uasm.data_source", datasource);
    }

    public static String getDataSourceLogin() {
        String datasourceLogin = getValue("uasm.data_source_login");
        logger.debug("Datasource Login: " + datasourceLogin);
        return datasourceLogin;
    }

    public static void setDataSourceLogin(String dataSourceLogin) {
        setValue("uasm.data_source_login", dataSourceLogin);
    }

    public static String getDataSourceType() {
        String datasourceType = getValue("uasm.data_source_type");
        logger.debug("Datasource Type: " + datasourceType);
        return datasourceType;
    }

    public static void setDataSourceType(String datasourceType) {
        setValue("uasm.data_source_type", datasourceType);
    }

    public static String getJdbcDriver() {
        String jdbcDriver = getValue("uasm.jdbc_driver");
        logger.debug("JDBC Driver: " + jdbcDriver);
        return jdbcDriver;
    }

    public static void setJdbcDriver(String jdbcDriver) {
        setValue("uasm.jdbc_driver", jdbcDriver);
    }

    public static String getKeyFile() {
        return getValue("uasm.key_file");
    }

    public static void setKeyFile(String keyFile) {
        setValue("uasm.key_file", keyFile);
    }

    public static String getPwFile() {
        return getValue("uasm.pw_file");
    }

    public static void setPwFile(String pwFile) {
        setValue("uasm.pw_file", pwFile);
    }

    public static String getApiXml() {
        String apiXml = getValue("uasm.api_xml");
        logger.debug("API XML: " + apiXml);
        return apiXml;
    }

    public static void setApiXml(String apiXml) {
        setValue("uasm.api_xml", apiXml);
    }

    public static String getDefaultLocale() {
        String defaultLocale = getValue("uasm.default_locale");
        logger.debug("Default locale: " + defaultLocale);
        return defaultLocale;
    }

    public static void setDefaultLocale(String defaultLocale) {
        setValue("uasm.default_locale", defaultLocale);
    }

    public static String getAppServerDataSource() {
        String appServerDatasource = getValue("uasm.appserver_data_source");
        logger.debug("App Server datasource: " + appServerDatasource);
        return appServerDatasource;
    }

    public static void setAppServerDataSource(String appServerDatasource) {
        setValue("uasm.appserver_data_source", appServerDatasource);
    }

    /**
     * Returned as the raw string; callers must parse it, and a missing key yields null instead of
     * a default size.
     */
    public static String getConnectionPoolSize() {
        String connectionPoolSize = getValue("uasm.connection_pool_size");
        logger.debug("Connection Pool Size: " + connectionPoolSize);
        return connectionPoolSize;
    }

    public static void setConnectionPoolSize(String connectionPoolSize) {
        setValue("uasm.connection_pool_size", connectionPoolSize);
    }

    public static String getApiUrl() {
        logger.trace("Entering getApiUrl()...");
        String apiUrl = getValue("uasm.api_url");
        logger.debug("API URL: " + apiUrl);
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        logger.trace("Entering setApiUrl(" + apiUrl + ")...");
        setValue("uasm.api_url", apiUrl);
    }

    public static String getAppId() {
        String appId = getValue("uasm.app_id");
        logger.debug("App ID: " + appId);
        return appId;
    }

    public static void setAppId(String appId) {
        setValue("uasm.app_id", appId);
    }

    /**
     * Trace entry and debug exit messages bracket the lookup, so at trace level two lines are
     * logged for each call.
     */
    public static String getDisplayCampaignFunctions() {
        logger.trace("Entering getDisplayCampaignFunctions()...");
        String campaignFunctions = getValue("uasm.display_campaign_functions");
        logger.debug("Display Campaign functions: " + campaignFunctions);
        return campaignFunctions;
    }

    public static void setDisplayCampaignFunctions(String campaignFunctions) {
        logger.trace("Entering setDisplayCampaignFunctions(" + campaignFunctions + ")...");
        setValue("uasm.display_campaign_functions", campaignFunctions);
    }

    public static String getAppSubdir() {
        String appSubdir = getValue("uasm.app_subdir");
        logger.debug("App subdir: " + appSubdir);
        return appSubdir;
    }

    public static void setAppSubdir(String appSubdir) {
        setValue("uasm.app_subdir", appSubdir);
    }

    public static String getSeedDataFile() {
        String seedDataFile = getValue("uasm.seed_data_file");
        logger.debug("Seed data file: " + seedDataFile);
        return seedDataFile;
    }

    public static void setSeedDataFile(String seedDataFile) {
        setValue("uasm.seed_data_file", seedDataFile);
    }

    /**
     * The key is read as is and is not checked against the data file key above.
     */
    public static String getSeedSqlFile() {
        String seedSqlFile = getValue("uasm.seed_sql_file");
        logger.debug("Audit file: " + seedSqlFile);
        return seedSqlFile;
    }

    public static void setSeedSqlFile(String seedSqlFile) {
        setValue("uasm.seed_sql_file", seedSqlFile);
    }

    /**
     * None of the upgrade getters from here down has a matching setter, so code can change them
     * only through setValue with the exact key string.
     */
    public static String getUpgradeDatasource() {
        String upgradeDataSource = getValue("uasm.upgrade_data_source");
        logger.debug("Upgrade datasource: " + upgradeDataSource);
        return upgradeDataSource;
    }

    public static String getUpgradeDatasourceType() {
        String upgradeDataSourceType = getValue("uasm.upgrade_data_source_type");
        logger.debug("Upgrade datasource type: " + upgradeDataSourceType);
        return upgradeDataSourceType;
    }

    public static String getUpgradeLogin() {
        String upgradeLogin = getValue("uasm.upgrade_data_source_login");
        logger.debug("Upgrade login: " + upgradeLogin);
        return upgradeLogin;
    }

    public static String getUpgradeJdbcDriver() {
        String jdbcDriver = getValue("uasm.upgrade_jdbc_driver");
        logger.debug("Upgrade JDBC driver: " + jdbcDriver);
        return jdbcDriver;
    }

    public static String getUpgradePfile() {
        String pfile = getValue("uasm.upgrade_pw_file");
        logger.debug("pfile: " + pfile);
        return pfile;
    }

    public static String getUpgradeKfile() {
        String upgradeKfile = getValue("uasm.upgrade_key_file");
        logger.debug("Upgrade kfile: " + upgradeKfile);
        return upgradeKfile;
    }

    public static String getDateDisplayFormat() {
        String dateDisplayFormat = getValue("uasm.date_display_format");
        logger.debug("dateDisplayFormat: " + dateDisplayFormat);
        return dateDisplayFormat;
    }

    public static void setDateDisplayFormat(String dateDisplayFormat) {
        setValue("uasm.date_display_format", dateDisplayFormat);
    }

    /**
     * Returns the text from the table, not a boolean, so callers decide what counts as enabled;
     * absence gives null.
     */
    public static String getWilEnable() {
        String wilEnable = getValue("uasm.wil_enabled");
        logger.debug("wilEnable: " + wilEnable);
        return wilEnable;
    }

    public static void setWilEnable(String wilEnable) {
        setValue("uasm.wil_enabled", wilEnable);
    }

    /**
     * Uses a "log4J." prefix instead of "uasm.", and Properties keys are case sensitive, so
     * "log4j.logfile" is not found.
     */
    public static String getLogFile() {
        String logFile = getValue("log4J.logfile");
        logger.debug("logFile: " + logFile);
        return logFile;
    }

    public static void setLogFile(String logFile) {
        setValue("log4J.logfile", logFile);
    }

    public static String getApiServerBaseUrl() {
        String apiServerBaseUrl = getValue("uasm.apiserver_baseurl");
        logger.debug("API Server base URL: " + apiServerBaseUrl);
        return apiServerBaseUrl;
    }

    public static void setApiServerBaseUrl(String apiServerBaseUrl) {
        setValue("uasm.apiserver_baseurl", apiServerBaseUrl);
    }

    /**
     * The port is kept as text, so a non-numeric value is stored and returned without complaint.
     */
    public static String getApiServerPort() {
        String apiServerPort = getValue("uasm.api_server_port");
        logger.debug("API Server port: " + apiServerPort);
        return apiServerPort;
    }

    public static void setApiServerPort(String apiServerPort) {
        setValue("uasm.api_server_port", apiServerPort);
    }

    /**
     * The only instance method; it reports the shared static table, so every instance prints the
     * same content.
     */
    @Override
    public String toString() {
        StringBuffer infoSb = new StringBuffer("Configuration:").append("\n");
        // Appends Properties' Hashtable form, one pair of braces holding comma-separated key=value
        // pairs in no fixed order.
        infoSb.append(_configMap);

        return infoSb.toString();
    }

}
