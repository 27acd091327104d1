/*
 * Holds application settings as string key/value pairs in one static Properties map shared across
 * the JVM. init fills the map from a properties file, and named static accessors read or override
 * it. Each getter passes a fixed key to getValue, and many log the result at debug level. Each
 * setter passes a fixed key and the new value to setValue, so a setter and its getter meet only
 * through the shared map. Until init runs or a setter is called, every getter returns null. The
 * singleton instance holds no state of its own; its only behaviour is toString, which prints the
 * shared map.
 */
package com.galrotor.manager.web.auth.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Configuration {
	private static final Logger logger = Logger
			.getLogger(Configuration.class);

	/**
	 * Created eagerly when the class loads. The constructor does nothing, so this object carries
	 * no data, and getInstance always returns this same instance.
	 */
	private static Configuration configuration = new Configuration();
	/**
	 * The single store behind every accessor; being static, values loaded or set anywhere are seen
	 * everywhere in the same class loader. Keys and values are strings, so numeric or flag
	 * settings come back as text and callers must parse them.
	 */
	public static Properties _configMap = new Properties();

	/**
	 * Protected rather than private, so subclasses can be created and can reach the protected
	 * setValue.
	 */
	protected Configuration() {
		;
	}

	public static Configuration getInstance() {
		// The guard skips building the trace message when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace("Entering Configuration.getInstance()...");
		}
		return configuration;
	}

	/**
	 * Adds the key=value lines of the file at configFile to the map without clearing it. A key
	 * already present takes the file's value, and keys absent from the file keep their previous
	 * values. For example, after init on a file containing uasm.root_dir=/opt/app,
	 * getApplicationRoot returns "/opt/app". A missing file raises FileNotFoundException from the
	 * FileInputStream constructor before any key is loaded.
	 */
	public static void init(String configFile) throws IOException,
			FileNotFoundException {
		// Holds the map's monitor for the whole load, so other code that synchronizes on
		// _configMap waits until every key from the file is in.
		synchronized (_configMap) {
			_configMap.load(new FileInputStream(configFile));
		}
	}

	public static String getApplicationRoot() {
		// Returns null until the key is loaded or set; callers that build paths from this value
		// must handle that case.
		return getValue("uasm.root_dir");
	}

	/**
	 * Like every setter here, this goes through Properties.setProperty, which throws
	 * NullPointerException for a null value. A setting therefore cannot be cleared back to null
	 * this way.
	 */
	public static void setApplicationRoot(String applicationRoot) {
		setValue("uasm.root_dir", applicationRoot);
	}

	public static String getCharsetEncoding() {
		String charsetEncoding = getValue("uasm.char_set_encoding");
		logger.debug("Charset encoding: " + charsetEncoding);
		return charsetEncoding;
	}

	public static void setCharsetEncoding(String charsetEncoding) {
		setValue("uasm.char_set_encoding", charsetEncoding);
	}

	public static String getLdapConfigFile() {
		logger.trace("Entering getLdapConfigFile()...");
		return getValue("uasm.ldap_config_file");
	}

	public static void setLdapConfigFile(String ldapConfigFile) {
		setValue("uasm.ldap_config_file", ldapConfigFile);
	}

	/**
	 * Returns only the value stored under uasm.log4jconfig; nothing in this class applies it to
	 * the logging setup.
	 */
	public static String getLog4jConfig() {
		return getValue("uasm.log4jconfig");
	}

	public static void setLog4jConfig(String log4jConfigFile) {
		setValue("uasm.log4jconfig", log4jConfigFile);
	}

	/**
	 * Reads a key without the uasm. prefix used by most settings, so the properties file must
	 * spell it exactly as written here.
	 */
	public static String getManagerHome() {
		return getValue("UNICA_PLATFORM_HOME");
	}

	public static void setManagerHome(String managerHome) {
		setValue("UNICA_PLATFORM_HOME", managerHome);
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

	/**
	 * Returns the stored path text as is; this class never opens or checks the file.
	 */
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
	 * Returned as text: with uasm.connection_pool_size=10 loaded this gives "10". A missing key
	 * yields null, which Integer.parseInt rejects with NumberFormatException, so callers parsing
	 * it must cover that.
	 */
	public static String getConnectionPoolSize() {
		String connectionPoolSize = getValue("uasm.connection_pool_size");
		logger.debug("Connection Pool Size: " + connectionPoolSize);
		return connectionPoolSize;
	}

	public static void setConnectionPoolSize(String connectionPoolSize) {
		setValue("uasm.connection_pool_size", connectionPoolSize);
	}

	public static String getDateInternalFormat() {
		return getValue("uasm.date_internal_format");
	}

	public static void setDateInternalFormat(String dateInternalFormat) {
		setValue("uasm.date_internal_format", dateInternalFormat);
	}

	/**
	 * Traces entry as well as logging the value at debug level.
	 */
	public static String getApiUrl() {
		logger.trace("Entering getApiUrl()...");
		String apiUrl = getValue("uasm.api_url");
		logger.debug("API URL: " + apiUrl);
		return apiUrl;
	}

	public static void setApiUrl(String apiUrl) {
		// The trace message includes the new value, built by concatenation even when tracing is
		// off.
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
	 * Traces entry, then logs the stored value at debug level; the value is returned as raw text
	 * and not interpreted here.
	 */
	public static String getDisplayCampaignFunctions() {
		logger.trace("Entering getDisplayCampaignFunctions()...");
		String campaignFunctions = getValue("uasm.display_campaign_functions");
		logger.debug("Display Campaign functions: " + campaignFunctions);
		return campaignFunctions;
	}

	public static void setDisplayCampaignFunctions(String campaignFunctions) {
		logger.trace("Entering setDisplayCampaignFunctions("
				+ campaignFunctions + ")...");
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

	/**
	 * Stored as text like the other password rules below; a file line uasm.pw_validity_in_days=90
	 * makes this return "90".
	 */
	public static String getPwValidityInDays() {
		String pwValidityInDays = getValue("uasm.pw_validity_in_days");
		logger.debug("Pw validity in days: " + pwValidityInDays);
		return pwValidityInDays;
	}

	public static void setPwValidityInDays(String pwValidityInDays) {
		setValue("uasm.pw_validity_in_days", pwValidityInDays);
	}

	public static String getPwLengthMinimum() {
		String pwLengthMinimum = getValue("uasm.pw_length_minimum");
		logger.debug("Pw length minimum: " + pwLengthMinimum);
		return pwLengthMinimum;
	}

	public static void setPwLengthMinimum(String pwLengthMinimum) {
		setValue("uasm.pw_length_minimum", pwLengthMinimum);
	}

	public static String getPwAlphaMinimum() {
		String pwAlphaMinimum = getValue("uasm.pw_alpha_minimum");
		logger.debug("Pw alpha minimum: " + pwAlphaMinimum);
		return pwAlphaMinimum;
	}

	public static void setPwAlphaMinimum(String pwAlphaMinimum) {
		setValue("uasm.pw_alpha_minimum", pwAlphaMinimum);
	}

	public static String getPwNumericMinimum() {
		String pwNumericMinimum = getValue("uasm.pw_numeric_minimum");
		logger.debug("Pw numeric minimum: " + pwNumericMinimum);
		return pwNumericMinimum;
	}

	public static void setPwNumericMinimum(String pwNumericMinimum) {
		setValue("uasm.pw_numeric_minimum", pwNumericMinimum);
	}

	/**
	 * Reads uasm.pw_blanks_allowed, with the plural form, so the file key must be plural even
	 * though the method name is singular.
	 */
	public static String getPwBlankAllowed() {
		String pwBlankAllowed = getValue("uasm.pw_blanks_allowed");
		logger.debug("Pw blank allowed: " + pwBlankAllowed);
		return pwBlankAllowed;
	}

	public static void setPwBlankAllowed(String pwBlankAllowed) {
		setValue("uasm.pw_blanks_allowed", pwBlankAllowed);
	}

	public static String getPwSameAsUserLoginAllowed() {
		String pwSameAsUserLoginAllowed = getValue("uasm.pw_same_as_user_login_allowed");
		logger.debug("Pw same as user login allowed: "
				+ pwSameAsUserLoginAllowed);
		return pwSameAsUserLoginAllowed;
	}

	public static void setPwSameAsUserLoginAllowed(
			String pwSameAsUserLoginAllowed) {
		setValue("uasm.pw_same_as_user_login_allowed", pwSameAsUserLoginAllowed);
	}

	public static String getSeedDataFile() {
		String seedDataFile = getValue("uasm.seed_data_file");
		logger.debug("Seed data file: " + seedDataFile);
		return seedDataFile;
	}

	public static void setSeedDataFile(String seedDataFile) {
		setValue("uasm.seed_data_file", seedDataFile);
	}

	public static String getAuditFile() {
		String auditFile = getValue("uasm.auditfile");
		logger.debug("Audit file: " + auditFile);
		return auditFile;
	}

	public static void setAuditFile(String auditFile) {
		setValue("uasm.auditfile", auditFile);
	}

	/**
	 * Returned as stored text; this class attaches no unit or range to the size.
	 */
	public static String getAuditFileMaxSize() {
		String auditFileMaxSize = getValue("uasm.auditfile_max_size");
		logger.debug("Audit file: " + auditFileMaxSize);
		return auditFileMaxSize;
	}

	public static void setAuditFileMaxSize(String auditFileMaxSize) {
		setValue("uasm.auditfile_max_size", auditFileMaxSize);
	}

	public static String getAuditFileBackupNo() {
		String auditFileBackupNo = getValue("uasm.auditfile_backup_no");
		logger.debug("Audit file backup no: " + auditFileBackupNo);
		return auditFileBackupNo;
	}

	public static void setAuditFileBackupNo(String auditFileBackupNo) {
		setValue("uasm.auditfile_backup_no", auditFileBackupNo);
	}

	/**
	 * Flag settings such as this one come back as the stored text; this class does not turn them
	 * into booleans.
	 */
	public static String getAuditFileEnable() {
		String auditFileEnable = getValue("uasm.auditfile_enable");
		logger.debug("Audit file enable: " + auditFileEnable);
		return auditFileEnable;
	}

	public static void setAuditFileEnable(String auditFileEnable) {
		setValue("uasm.auditfile_enable", auditFileEnable);
	}

	public static String getSeedSqlFile() {
		String seedSqlFile = getValue("uasm.seed_sql_file");
		logger.debug("Audit file: " + seedSqlFile);
		return seedSqlFile;
	}

	public static void setSeedSqlFile(String seedSqlFile) {
		setValue("uasm.seed_sql_file", seedSqlFile);
	}

	/**
	 * The upgrade settings from here to getUpgradeKfile have getters only. They get values only
	 * from init or through the protected setValue.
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

	public static String getWilEnable() {
		String wilEnable = getValue("uasm.wil_enabled");
		logger.debug("wilEnable: " + wilEnable);
		return wilEnable;
	}

	public static void setWilEnable(String wilEnable) {
		setValue("uasm.wil_enabled", wilEnable);
	}

	/**
	 * Reads log4J.logfile, another key outside the uasm. prefix, written with a capital J.
	 */
	public static String getLogFile() {
		String logFile = getValue("log4J.logfile");
		logger.debug("logFile: " + logFile);
		return logFile;
	}

	public static void setLogFile(String logFile) {
		setValue("log4J.logfile", logFile);
	}

	/**
	 * Returned as text; this class sets no unit, so callers decide how to interpret the number.
	 */
	public static String getTokenLifetime() {
		String tokenLifetime = getValue("uasm.token_lifetime");
		logger.debug("tokenLifetime: " + tokenLifetime);
		return tokenLifetime;
	}

	public static void setTokenLifetime(String tokenLifetime) {
		setValue("uasm.token_lifetime", tokenLifetime);
	}

	public static String getPwConsecutiveFailedAttemptsMax() {
		String pwConsecutiveFailedAttemptsMax = getValue("uasm.pw_consecutive_failed_attempts_max");
		logger.debug("pwConsecutiveFailedAttemptsMax: "
				+ pwConsecutiveFailedAttemptsMax);
		return pwConsecutiveFailedAttemptsMax;
	}

	public static void setPwConsecutiveFailedAttemptsMax(
			String pwConsecutiveFailedAttemptsMax) {
		setValue("uasm.pw_consecutive_failed_attempts_max",
				pwConsecutiveFailedAttemptsMax);
	}

	public static String getPwHistoryCount() {
		String pwHistoryCount = getValue("uasm.pw_history_count");
		logger.debug("Password history count: " + pwHistoryCount);
		return pwHistoryCount;
	}

	public static void setPwHistoryCount(String pwHistoryCount) {
		setValue("uasm.pw_history_count", pwHistoryCount);
	}

	public static String getMiscInitCall() {
		String miscInitCall = getValue("uasm.misc_init_call");
		logger.debug("Misc init call: " + miscInitCall);
		return miscInitCall;
	}

	public static void setMiscInitCall(String miscInitCall) {
		setValue("uasm.misc_init_call", miscInitCall);
	}

	/**
	 * The key spells out uasm.allow_synched_user_asm_authentication, which differs from the method
	 * name, so the file must use this full key.
	 */
	public static String getAllowSyncuserAsmauth() {
		String allowSyncuserAsmauth = getValue("uasm.allow_synched_user_asm_authentication");
		logger.debug("Allow sync user asm auth: " + allowSyncuserAsmauth);
		return allowSyncuserAsmauth;
	}

	public static void setAllowSyncuserAsmauth(String allowSyncuserAsmauth) {
		setValue("uasm.allow_synched_user_asm_authentication",
				allowSyncuserAsmauth);
	}

	public static String getApiServerBaseUrl() {
		String apiServerBaseUrl = getValue("uasm.apiserver_baseurl");
		logger.debug("API Server base URL: " + apiServerBaseUrl);
		return apiServerBaseUrl;
	}

	public static void setApiServerBaseUrl(String apiServerBaseUrl) {
		setValue("uasm.apiserver_baseurl", apiServerBaseUrl);
	}

	public static String getTrustedAppFlag() {
		String trustedAppFlag = getValue("uasm.trusted_app_flag");
		logger.debug("Trusted app flag: " + trustedAppFlag);
		return trustedAppFlag;
	}

	public static void setTrustedAppFlag(String trustedAppFlag) {
		setValue("uasm.trusted_app_flag", trustedAppFlag);
	}

	/**
	 * Reads the same uasm.api_server_port key that setApiServerPort writes, despite the different
	 * method names.
	 */
	public static String getApiServerPort1() {
		String apiServerPort = getValue("uasm.api_server_port");
		logger.debug("API Server port: " + apiServerPort);
		return apiServerPort;
	}

	public static void setApiServerPort(String apiServerPort) {
		setValue("uasm.api_server_port", apiServerPort);
	}

	/**
	 * Renders the shared map through the Properties string form. With only uasm.app_id=42 loaded,
	 * the result is "Configuration:", a newline, then {uasm.app_id=42}.
	 */
	public String toString() {
		StringBuffer infoSb = new StringBuffer("Configuration:").append("\n");
		infoSb.append(_configMap);
		return infoSb.toString();
	}

	/**
	 * Public lookup used by every getter and open to callers for any key. Returns null for a key
	 * neither loaded nor set.
	 */
	public static String getValue(String name) {
		return _configMap.getProperty(name);
	}

	/**
	 * Protected, so outside this class only subclasses and classes in the same package can write
	 * settings. It replaces any earlier value for the key, including one loaded by init.
	 */
	protected static void setValue(String name, String value) {
		_configMap.setProperty(name, value);
	}
}
