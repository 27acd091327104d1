/*
 * Bootstraps this component's settings once per class loader: go resolves each setting from a JVM
 * system property first, then from the value Configuration loaded from the auth config file, then
 * from a built-in default, and writes the result back into Configuration. Log4j is configured
 * partway through go, so only later messages follow the resolved log4j file. go then calls
 * initApiUrlServerPort, which reads the bootstrap base URL through a configuration client to
 * derive the API server port and API URL. The static lock and runAlready make later go calls
 * return at once after one run has finished; databaseConfig separately hands JDBC settings to
 * ConfigMaster.
 */
package com.galrotor.manager.web.auth.util;

import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.management.config.util.BootstrapConfigurationValidator;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.ibatis.DBLink;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.FileAppender;

public class InitConfig {
	private static Logger logger = Logger.getLogger(InitConfig.class.getName());
	
	public static final String MS_SQL_JDBC_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	public static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.OracleDriver";

	public static final String DB2_JDBC_DRIVER = "com.ibm.db2.jcc.DB2Driver";

	protected static final String AUTHAPIURL_SUFFIX = "/servlet/com.pridaria.auth.server.ApiServer";

	protected static final String PROP_BASEURL = "configurationServerBaseURL";

	protected static final String PROP_TRUSTED_APP_FLAG = "trustedApplication";

	public static final String BACK_SLASH = "\\";

	public static final String DEFAULT_ALLOW_SYNCUSER_ASMAUTH = "false";

	public static final String DEFAULT_API_URL = "com.pridaria.auth.server.ApiServer";

	public static final String DEFAULT_API_XML = "xml/apisql.xml";

	public static final String DEFAULT_APP_ID = "asm";

	public static final String DEFAULT_APP_SUBDIR = "";

	public static final String DEFAULT_APPLICATION_ROOT = "../";

	public static final String DEFAULT_APPSERVER_DATA_SOURCE = "managerDS";

	public static final String DEFAULT_AUTH_CONFIG_FILE = "conf/uasm.conf";

	public static final String DEFAULT_CONNECTION_POOL_SIZE = "1";

	public static final String DEFAULT_DATA_SOURCE_LOGIN = "sa";

	public static final String DEFAULT_DATA_SOURCE = "jdbc:sqlserver://sqlserverHost:1433;databaseName=databaseName";

	public static final String DEFAULT_DATA_SOURCE_PREFIX = "jdbc:borland:dslocal:";

	public static final String DEFAULT_DATA_SOURCE_SUFFIX = "db/asm_db";

	public static final String DEFAULT_DATA_SOURCE_TYPE = "default";

	public static final String DEFAULT_DATE_DISPLAY_FORMAT = "MMM dd, yyyy";

	public static final String DEFAULT_DEFAULT_LOCALE = "en_US";

	public static final String DEFAULT_DISPLAY_CAMPAIGN_FUNCTIONS = "false";

	public static final String DEFAULT_INSTALLAPP_SUBDIR = "authorization/";

	public static final String DEFAULT_JDBC_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	public static final String DEFAULT_KEY_FILE = "conf/kfile";

	public static final String DEFAULT_LDAP_CONFIG_FILE = "conf/ldap.conf";

	public static final String DEFAULT_LOG4J_CONFIG = "conf/log4j.xml";

	public static final String DEFAULT_MISC_INIT_CALL = "";

	public static final String DEFAULT_PW_ALPHA_MINIMUM = "0";

	public static final String DEFAULT_PW_BLANK_ALLOWED = "true";

	public static final String DEFAULT_PW_CONSECUTIVE_FAILED_ATTEMPTS_MAX = "3";

	public static final String DEFAULT_PW_FILE = "conf/pfile";

	public static final String DEFAULT_PW_HISTORY_COUNT = "0";

	public static final String DEFAULT_PW_LENGTH_MINIMUM = "4";

	public static final String DEFAULT_PW_NUMERIC_MINIUM = "0";

	public static final String DEFAULT_PW_SAME_AS_USER_LOGIN_ALLOWED = "false";

	public static final String DEFAULT_PW_VALIDITIY_IN_DAYS = "0";

	public static final String DEFAULT_SEED_DATA_FILE = "install/seed.xml";

	public static final String DEFAULT_SEED_SQL_FILE = "install/seed_sql.xml";

	public static final String DEFAULT_TOKEN_LIFETIME = "15";

	public static final String DEFAULT_WIL_ENABLED = "false";

	public static final String[] ALLOWED_JDBC_DRIVERS = { MS_SQL_JDBC_DRIVER,
			ORACLE_JDBC_DRIVER, DB2_JDBC_DRIVER };

	public static final String FWD_SLASH = "/";

	/**
	 * Starts false and is set to true by the first initApiUrlServerPort call that builds the API
	 * URL itself; from then on every call rebuilds it from the bootstrap base URL and ignores both
	 * uasm.api_url and the stored Configuration value.
	 */
	public static boolean apiAlwaysBuild = false;

	/**
	 * Set only as the last step inside the synchronized block in go, so an exception anywhere in
	 * go leaves it false and the next go call runs the whole setup again.
	 */
	public static volatile boolean runAlready = false;

	/**
	 * Monitor object shared by all go calls; holding it makes concurrent callers wait until the
	 * first one finishes or fails.
	 */
	public static Integer lock = new Integer(0);

	/**
	 * Returns the port of the given URL as a string, or an empty string if
	 * the URL is malformed.
	 */
	private static String getDefaultApiServerPort(String apiURL) {
		// The port comes from java.net.URL.getPort: a URL with an explicit port 9080 gives "9080",
		// a URL with no port gives "-1", and a string that cannot be parsed is logged and gives
		// "". A blank argument is logged as an error, but parsing is still attempted.
		logger.trace("Entering getDefaultApiServerPort(" + apiURL + ")...");
		String res = "";

		if (apiURL == null || apiURL.trim().equals("")) {
			logger.error("Cannot determine default value for uasm.api_server_port");
		}

		try {
			URL url = new URL(apiURL);

			res = Integer.toString(url.getPort());

		} catch (MalformedURLException me) {
			logger.error(me);
		}

		return res;

	}
	
	/**
	 * Registers the database connection settings with the configuration
	 * master.
	 */
	public static void databaseConfig(String jdbcDriver, String dataSource, String dataLogin, String dataPwd, String dataType) throws AMSCheckedException, ConfigurationElementException {
		// The password argument is replaced by asterisks so it never reaches the trace log.
		logger.trace("Entering databaseConfig(" + jdbcDriver + ", " + dataSource + ", " + dataLogin + ", " + "****" + ", " + dataType + ")...");
		// The DBLink class is registered first so that getDBLink returns a DBLink-backed interface
		// whose template receives the keys below.
		ConfigurationElement.setDBLink(DBLink.class);
		DBInterface dbLink = ConfigurationElement.getDBLink();
		Properties props = dbLink.getPropertiesTemplate();

		props.put("JDBC.Driver",jdbcDriver);
		props.put("JDBC.ConnectionURL",dataSource);
		props.put("JDBC.Username",dataLogin);
		props.put("JDBC.Password",dataPwd);
		props.put("SQL.dialect",dataType);
		
		// The returned instance is not kept; the call is made only to pass these JDBC properties
		// to ConfigMaster under the "Affinium" name.
		ConfigMaster.getInstance("Affinium",props);
		
	}

	/**
	 * 
	 * @param applicationHome -
	 *            prefix for where the configuration file is located
	 */
	public static void go(File applicationHome) throws Exception {
		// Delegates with tryDB true; the two-argument go never reads tryDB.
		go(applicationHome, true);
	}


	/**
	 * 
	 * @param applicationHome -
	 *            prefix for where the configuration file is located; null for the
	 *            platform home (UNICA_PLATFORM_HOME), as the command-line tools pass it
	 * @param tryDB -
	 *            currently unused
	 */
	public static void go(File applicationHome, boolean tryDB)
			throws Exception {
		// A caller that gets the lock after a completed run returns at once from go, which also
		// skips logConfig at the end, so the settings are logged only by the call that set them.
		synchronized (lock) {
			if (runAlready == true) {
				return;
			}

			if (applicationHome == null) {
				// A null home is replaced by the management application's home directory before
				// any path is derived from it.
				applicationHome = com.galrotor.management.ManagementApp.getInstance().getApplicationHome();
			}

			String uasmRoot = applicationHome.getPath();
			
			String value = null;

			// Existing system properties win: AFFINIUM_HOME becomes the parent of the home
			// directory and MANAGER_HOME the home itself only when they are unset.
			if (System.getProperty("AFFINIUM_HOME") == null) {
				System.setProperty("AFFINIUM_HOME", applicationHome.getParent());
			}

			if (System.getProperty("MANAGER_HOME") == null) {
				System.setProperty("MANAGER_HOME", uasmRoot);

			}

			// Guarantees a trailing separator so the plain concatenations below form valid paths,
			// e.g. "/opt/m" becomes "/opt/m/" and root + DEFAULT_AUTH_CONFIG_FILE gives
			// "/opt/m/conf/uasm.conf"; a root already ending in "/" or "\" is left as is.
			if (!(uasmRoot.substring(uasmRoot.length() - 1).equals(FWD_SLASH))
					&& !(uasmRoot.substring(uasmRoot.length() - 1)
							.equals(BACK_SLASH))) {
				uasmRoot = uasmRoot + FWD_SLASH;
			}

			Configuration.setApplicationRoot(uasmRoot);
			Configuration.setManagerHome(uasmRoot);
			

			// read the authorization config file for values such as
			// data_source_type, data_source, data_source_login,
			// data_source_password
			String configFileS = System.getProperty("uasm.config_file");

			// The uasm.config_file system property wins; when it is unset or blank, the file under
			// the application root is used.
			if (configFileS == null || configFileS.trim().length() == 0) {
				configFileS = Configuration.getApplicationRoot()
						+ DEFAULT_AUTH_CONFIG_FILE;
			}

			if (configFileS.trim().length() > 0) {
				Configuration.init(configFileS);
				// Reapplied after Configuration.init so that the root computed here, not any value
				// read from the file, is the one in effect for the steps below.
				Configuration.setApplicationRoot(uasmRoot);
				

			}
			
			logger.info("Using configuration file [" + configFileS + "]");

			logger.info("Using UASM root [" + uasmRoot + "]");

			// Precedence for this and most settings below: system property, then the value from
			// the config file, then a default; blank counts as missing at every step.
			value = System.getProperty("uasm.log4jconfig");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getLog4jConfig();
			}

			if (value == null || value.trim().length() == 0) {
				Configuration.setLog4jConfig(Configuration.getApplicationRoot()
						+ DEFAULT_LOG4J_CONFIG);
			} else {
				Configuration.setLog4jConfig(value);
			}

			logger.info("Using Log4J file [" + value + "]");

			// Runs only after the log4j path is resolved, so everything logged from here on uses
			// the configured appenders.
			initLogging();
			
			
			value = System.getProperty("uasm.data_source");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getDataSource();
			}

			if (value == null || value.trim().length() == 0) {
				value = DEFAULT_DATA_SOURCE;
			} else {
				// The keyword "default", in any case and with surrounding spaces, also selects the
				// built-in value; e.g. a file value " Default " yields the SQL Server template
				// URL.
				if (value.trim().toLowerCase().equals("default")) {
					value = DEFAULT_DATA_SOURCE;
				}
			}

			logger.debug("Using data source [" + value + "]");
			Configuration.setDataSource(value);
			

			String dataSourceLogin = System
					.getProperty("uasm.data_source_login");
			if (dataSourceLogin == null || dataSourceLogin.trim().length() == 0) {
				dataSourceLogin = Configuration.getDataSourceLogin();
			}

			if (dataSourceLogin == null || dataSourceLogin.trim().length() == 0) {
				dataSourceLogin = DEFAULT_DATA_SOURCE_LOGIN;
			} else {
				if (dataSourceLogin.trim().toLowerCase().equals("default")) {
					dataSourceLogin = DEFAULT_DATA_SOURCE_LOGIN;
				}
			}

			logger.debug("Using data source login [" + dataSourceLogin + "]");
			Configuration.setDataSourceLogin(dataSourceLogin);

			
			String dataSourceType = System
					.getProperty("uasm.data_source_type");
			if (dataSourceType == null || dataSourceType.trim().length() == 0) {
				dataSourceType = Configuration.getDataSourceType();
			}

			// No "default" keyword mapping is needed here, because the fallback value itself is
			// the string "default".
			if (dataSourceType == null || dataSourceType.trim().length() == 0) {
				dataSourceType = DEFAULT_DATA_SOURCE_TYPE;
			}

			logger.info("Using data source type [" + dataSourceType + "]");
			Configuration.setDataSourceType(dataSourceType);

			
			
			value = System.getProperty("uasm.jdbc_driver");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getJdbcDriver();
			}

			if (value == null || value.trim().length() == 0) {
				value = DEFAULT_JDBC_DRIVER;
			} else {
				if (value.trim().toLowerCase().equals("default")) {
					value = DEFAULT_JDBC_DRIVER;
				}
			}

			logger.debug("Using JDBC Driver [" + value + "]");
			Configuration.setJdbcDriver(value);

			

			

			// The pfile and kfile paths cannot be overridden; they are always fixed names under
			// the application root.
			value = Configuration.getApplicationRoot() + DEFAULT_PW_FILE;
			logger.info("Using pfile [" + value + "]");
			Configuration.setPwFile(value);
			
			

			value = Configuration.getApplicationRoot() + DEFAULT_KEY_FILE;
			logger.info("Using kfile [" + value + "]");
			Configuration.setKeyFile(value);
			

			// Kept as a string with no numeric check; blank falls back to "1".
			value = System.getProperty("uasm.connection_pool_size");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getConnectionPoolSize();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setConnectionPoolSize(value);
			} else {
				Configuration.setConnectionPoolSize(DEFAULT_CONNECTION_POOL_SIZE);

			}

			

			// App subdir and app id (below) are always reset to fixed values, whatever the config
			// file contained.
			Configuration.setAppSubdir(DEFAULT_APP_SUBDIR);
			
			value = System.getProperty("uasm.api_xml");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getApiXml();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setApiXml(value);

			} else {
				Configuration.setApiXml(Configuration.getApplicationRoot()
						+ DEFAULT_API_XML);

			}
			
			

			Configuration.setAppId(DEFAULT_APP_ID);
			
			
			value = System.getProperty("uasm.seed_data_file");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getSeedDataFile();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setSeedDataFile(value);

			} else {
				Configuration.setSeedDataFile(Configuration
						.getApplicationRoot()
						+ DEFAULT_SEED_DATA_FILE);

			}
			

			
			value = System.getProperty("uasm.seed_sql_file");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getSeedSqlFile();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setSeedSqlFile(value);

			} else {
				Configuration.setSeedSqlFile(Configuration.getApplicationRoot()
						+ DEFAULT_SEED_SQL_FILE);

			}
			
			

			
			// Unlike the other settings, the fallback is an empty string, not
			// DEFAULT_APPSERVER_DATA_SOURCE.
			value = System
					.getProperty("uasm.appserver_data_source");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getAppServerDataSource();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setAppServerDataSource(value);
			} else {
				Configuration.setAppServerDataSource("");

			}

			value = System.getProperty("uasm.wil_enabled");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getWilEnable();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setWilEnable(value);

			} else {
				Configuration.setWilEnable(DEFAULT_WIL_ENABLED);

			}

			value = System.getProperty("uasm.display_campaign_functions");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getDisplayCampaignFunctions();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setDisplayCampaignFunctions(value);

			} else {
				Configuration
						.setDisplayCampaignFunctions(DEFAULT_DISPLAY_CAMPAIGN_FUNCTIONS);

			}

			


			
			value = System.getProperty("uasm.default_locale");
			if (value == null || value.trim().length() == 0) {
				value = Configuration.getDefaultLocale();
			}
			if (value != null && value.trim().length() != 0) {
				Configuration.setDefaultLocale(value);

			} else {
				Configuration.setDefaultLocale(DEFAULT_DEFAULT_LOCALE);

			}

			

			// Any exception here propagates out of go before runAlready is set, so initialization
			// is retried on the next call.
			initApiUrlServerPort(null);

			runAlready = true;

		}

		// Runs outside the lock, after runAlready is true.
		logConfig();

	}

	/**
	 * 
	 * @param request
	 *            may be null
	 * @throws Exception
	 */
	public static void initApiUrlServerPort(HttpServletRequest request)
			throws Exception {

		logger.trace("Entering initApiUrlServerPort(" + request + ")...");

		String value = null;
		ConfigurationClient confClient = null;
		try {
			// The client is closed in the finally block whether this method succeeds or throws.
			confClient = ConfigurationClientFactory
					.createConfigurationClient(null);

			// A null client is turned into an exception so callers see a failure instead of a null
			// dereference below.
			if (confClient == null) {
				throw new Exception("configuration client error");

			}

			// The bootstrap category is validated before its base URL is read; the validator's
			// exceptions propagate unchanged.
			BootstrapConfigurationValidator.validateConfiguration(confClient
					.getBootstrapCategory());

			String bootstrapUrl = confClient.getBootstrapCategory()
					.getStringProperty(PROP_BASEURL);
			if (bootstrapUrl == null || bootstrapUrl.trim().equals("")) {
				throw new Exception("bootstrap configuration error");
			}

			Configuration.setApiServerBaseUrl(bootstrapUrl);

			// The port is derived from the bootstrap base URL itself, not from the API URL chosen
			// below.
			String defaultPort = getDefaultApiServerPort(bootstrapUrl);

			Configuration.setApiServerPort(defaultPort);

			value = System.getProperty("uasm.api_url");

			// Order of precedence: uasm.api_url, then the stored API URL, then base URL +
			// AUTHAPIURL_SUFFIX, e.g. a base ending in "/unica" yields
			// ".../unica/servlet/com.pridaria.auth.server.ApiServer"; once apiAlwaysBuild is true
			// only the last choice is used.
			if (value == null || value.trim().length() == 0 || apiAlwaysBuild) {
				value = Configuration.getApiUrl();

				if (value == null || value.trim().length() == 0
						|| apiAlwaysBuild) {
					value = bootstrapUrl + AUTHAPIURL_SUFFIX;

					Configuration.setApiUrl(value);

					// Marks the URL as derived so later calls rebuild it from a possibly changed
					// bootstrap URL instead of reusing the URL stored here.
					apiAlwaysBuild = true;
				}

			} else {
				Configuration.setApiUrl(value);
			}

			logger.debug("uasm.api_url=" + value);
		} finally {
			if (confClient != null) {
				confClient.close();
			}
		}
	}

	// Provide logging functionality. The log4j logger is created.
	public static void initLogging() {
		// Reload interval passed to log4j's watchdog, converted to milliseconds below.
		long DELAY_IN_SECONDS = 30;
		try {
			String f = Configuration.getLog4jConfig();
			// a relative path starting with "." is resolved against the manager home
			if (f.startsWith("./") || f.startsWith(".\\")) {
				String home = Configuration.getManagerHome();
				if (home != null) {
					f = home + File.separatorChar + f.substring(2);
				}
			}
			// An empty path, a null path (which throws at startsWith) or any load failure all end
			// in log4j's basic console configuration.
			if (!(f.equals(""))) {
				// load another logprop
				Properties logProp = new Properties();
				// A missing file throws here and reaches the catch below before the watcher is
				// started.
				logProp.load(new FileInputStream(f));
				// Applies the file now and re-reads it every 30 seconds, so later edits to the
				// file take effect without a restart.
				PropertyConfigurator.configureAndWatch(f, DELAY_IN_SECONDS * 1000);
				logger.debug("log properties:\n" + logProp);
				// derive the log file from the first file appender of the root logger
				Enumeration loggers = Logger.getRootLogger().getAllAppenders();
				while (loggers.hasMoreElements()) {
					try {
						// Appenders that are not FileAppender throw ClassCastException here and
						// are skipped by the empty catch.
						FileAppender fa = (FileAppender) loggers.nextElement(); // appenders of other types are skipped
						String logFileName = fa.getFile();
						Configuration.setLogFile(logFileName);
						break;
					} catch (ClassCastException cce) {
					}
				}
			} else {
				System.out.println("Config file not found. "
						+ "Using basic log4j configuration.");
				BasicConfigurator.configure();
			}
		} catch (Exception configEx) {
			// Writes to standard output because log4j may not be usable at this point.
			System.out.println("Problem initializing log." + "\n" + configEx.getMessage() + "\n" + "Using basic log4j configuration.");
			
			BasicConfigurator.configure();
		}

		logger.info("Logging system started, and watches any configuration changes every " + DELAY_IN_SECONDS + " seconds");
	}
	
	public static void logConfig()
	{
		logger.debug("Configuation Settings:");
		// Walks every property name in Configuration's map and prints each value at debug level.
		Properties p = Configuration._configMap;
		Enumeration e = p.propertyNames();
		while(e.hasMoreElements())
		{
			String pName = (String)e.nextElement();
			// Names starting with "#" are skipped, so those entries never reach the log.
			if(pName != null && pName.charAt(0) == '#') continue;
			logger.debug(pName + "=" + p.getProperty(pName));
		}
	}


}
