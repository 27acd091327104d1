/*
 * Turns a text value that names a jdbc.properties location into a Properties object of Hibernate
 * settings for the editor's value. The first matching call builds the object and keeps it in a
 * static field; later matching calls skip the build and hand back that same object. The build
 * starts from built-in defaults, loads the file, and merges in its hibernate.* entries. It then
 * works out a second-level cache region prefix from the database type, host, port, database name
 * and schema, taken either from JVM properties or by parsing the JDBC URL. Along the way it also
 * writes several JVM system properties. A value that is null or lacks "jdbc.properties" does
 * nothing, so the editor's earlier value stays.
 */
package com.galrotor.manager.spring.util;

import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.configuration.NamingException;

import java.beans.PropertyEditorSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * PropertyEditor for hibernate dialect based on jdbc properties.
 */
public class DialectEditor extends PropertyEditorSupport {

    private static Logger LOG = Logger.getLogger(DialectEditor.class.getName());

    /**
     * Shared by all instances and null until the first build. Once it is set, setAsText skips
     * loading and parsing and only calls setValue again with this same object. The cache steps
     * below change it in place.
     */
    private static Properties properties = null;

    /**
     * Used for the tools/bin fallback path and the class loader lookup. The guard in setAsText
     * matches the same text as a literal.
     */
    protected static final String JDBC_PROPERTIES_FILENAME = "jdbc.properties";

    /**
     * This and BIN_DIR are the folders under the platform home that are searched when the given
     * path does not exist.
     */
    public static final String TOOLS_DIR = "tools";

    public static final String BIN_DIR = "bin";

    /**
     * Called with the configured property text. A match sets the editor's value to the shared
     * Properties object. Load, parse and database-information failures end in a RuntimeException.
     */
    @Override
    public void setAsText(String value) {

        // The value only has to contain the file name, so a full path or a "file:" URL both pass.
        if (value != null && value.contains("jdbc.properties")) {

            Properties jdbcProperties = null;

            // replace removes every "file:" occurrence, not just the leading one. For example
            // "file:/opt/conf/jdbc.properties" becomes "/opt/conf/jdbc.properties", which is then
            // used as a plain File path.
            if (value.startsWith("file:")) {
                value = value.replace("file:", "");
            }

            // Only the first call that gets past the guard builds the settings. No later call
            // reads the file again, even with a different path.
            if (properties == null) {
                // Set default properties
                Properties propertiesToSet = new Properties();
                // These defaults stay unless the file supplies a non-empty hibernate.* value for
                // the same key. The cache-disabled branch at the end may also overwrite the two
                // cache switches.
                propertiesToSet.put("hibernate.show_sql", "false");
                propertiesToSet.put("hibernate.jdbc.batch_size", "50");
                propertiesToSet.put("hibernate.jdbc.fetch_size", "256");
                propertiesToSet.put("hibernate.connection.autocommit", "false");
                propertiesToSet.put("hibernate.default_batch_fetch_size", "256");
                propertiesToSet.put("hibernate.max_fetch_depth", "1");
                propertiesToSet.put("hibernate.jdbc.use_streams_for_binary", "true");

            	propertiesToSet.put("hibernate.order_updates", "true");
            	propertiesToSet.put("hibernate.jdbc.wrap_result_sets", "true");
            	propertiesToSet.put("hibernate.jdbc.use_get_generated_keys ", "true");
            	propertiesToSet.put("hibernate.cache.use_second_level_cache", "true");
                propertiesToSet.put("hibernate.cache.use_query_cache", "true");
            	propertiesToSet.put("hibernate.cache.use_minimal_puts", "true");
            	propertiesToSet.put("hibernate.jdbc.batch_versioned_data", "true");
                propertiesToSet.put("hibernate.id.new_generator_mappings", "false");
            	propertiesToSet.put("hibernate.order_inserts", "false");
            	propertiesToSet.put("hibernate.generate_statistics", "false");
            	propertiesToSet.put("hibernate.cache.region.factory_class", "org.hibernate.cache.ehcache.internal.SingletonEhcacheRegionFactory");

                // Read file and get hibernate properties
                InputStream inputStream = null;

                // Holds the raw file contents, including the non-hibernate data source keys read
                // further down, while propertiesToSet collects only what is returned.
                jdbcProperties = new Properties();

                // to get the location of the jdbc properties file for ASM.
                File file = new File(value);

                // Lookup order: the given path if it exists, then platform
                // home/tools/bin/jdbc.properties if that file exists, then the context class
                // loader.
                if (!file.exists()) {
                    // to get the jdbc properties file from tools\bin folder
                    String jdbcPropertiesFilename = null;
					try {
						// Builds <platform home>/tools/bin/jdbc.properties using the platform file
						// separator.
						jdbcPropertiesFilename =
								com.galrotor.manager.configuration.
								BootstrapConfiguration.getInstance().getPlatformHome() +
						                File.separator + TOOLS_DIR + File.separator +
						                BIN_DIR + File.separator + JDBC_PROPERTIES_FILENAME;
					} catch (NamingException e) {
						// jdbcPropertiesFilename stays null, so the check below falls through to
						// the class loader.
						LOG.warn("Couldn't find platform home bootstrap config property.");
						LOG.warn("Getting the jdbc properties from class loader..");
					}

					// Only an existing file is opened here. A missing tools/bin file moves on to
					// the classpath instead of failing.
					if (jdbcPropertiesFilename != null
							&& new File(jdbcPropertiesFilename).exists()) {
						try {
							inputStream =
		                            new FileInputStream(jdbcPropertiesFilename);
							LOG.info("Loading the JDBC Properties file from TOOLS BIN FOLDER");
						} catch (FileNotFoundException e) {
							LOG.error("Unable to read file from tools / bin folder " + value, e);
	                    	 throw new RuntimeException(e);
	                     }
					} else {
	                    // getResourceAsStream returns null when the resource is absent. That is
	                    // the only route that can leave inputStream null for the check below.
	                    inputStream = Thread.currentThread()
	                            .getContextClassLoader()
	                            .getResourceAsStream(JDBC_PROPERTIES_FILENAME);
	                    LOG.info("Loading the JDBC Properties file from Thread.currentThread().getContextClassLoader()");
					}
				} else { // Get the jdbc properties file from ASM specific
							// location.
					LOG.info("Loading the JDBC Propertied file from Else Block");
					try {
						// Any exception while opening the file is rethrown unchecked, so bean
						// creation fails instead of going on with no settings.
						inputStream = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						LOG.error("Unable to read file " + value, e);
						throw new RuntimeException(e);
					}
                 }

                // Without this check, jdbcProperties.load would get a null stream.
                if (inputStream == null) {
                    String errMsg = "Could not load jdbc.properties in classpath";
                    LOG.error(errMsg);
                    throw new RuntimeException(errMsg);
                }

                try {

                    // A parse error is rethrown unchecked, like the open errors above.
                    jdbcProperties.load(inputStream);
                } catch (IOException e) {

                    LOG.error("Could not parse jdbc.properties", e);
                    throw new RuntimeException(e);
                }

                // Get hibernate properties
                for (Enumeration e = jdbcProperties.keys(); e.hasMoreElements();) {

                    // Properties keys are assumed to be Strings. Keys loaded from a file always
                    // are.
                    String key = (String) e.nextElement();

                    // Only keys that start with "hibernate." are copied. Data source keys such as
                    // the login stay only in jdbcProperties.
                    if (key != null && key.startsWith("hibernate.")) {
                        String propValue = jdbcProperties.getProperty(key);
                        String systemProperty = System.getProperty(key);
                        // A file value is used only when it is non-empty and no JVM property with
                        // the same key is set. For example, hibernate.show_sql=true in the file
                        // replaces the default "false". With -Dhibernate.show_sql set, the default
                        // "false" stays in the map; the JVM value is not copied in.
                        if (StringUtils.isNotEmpty(propValue) && StringUtils.isEmpty(systemProperty)) {
                        	propertiesToSet.put(key, jdbcProperties.getProperty(key));
                        }
                    }
                }

                // Published before the cache steps run. The puts in the final branch therefore
                // change the shared object directly.
                properties = propertiesToSet;

                String regionPrefix = null;
                String db = null;
                String host = null;
                String port = null;
                String dbName = null;
                String userName = null;
                String dbProductName = null;
                String dbUrl = null;
                String dialect = null;
                String schemaName = null;
                String hibernateCacheRegionPrefixKey = "hibernate.cache.region_prefix";
                String localHostName = null;
                // Starts true. It is cleared either by the switch below or by a failure while
                // parsing the URL.
                boolean enableL2cache = true;

                // checks if l2 cache is enabled via platform system property. By default is enabled
                String platformCacheEnabledProperty = System.getProperty("UNICA_PLATFORM_CACHE_ENABLED");
                // The JVM system property is checked first, then the environment variable of the
                // same name. A SecurityException is logged and leaves the value null, which keeps
                // the cache on.
                if(platformCacheEnabledProperty == null){
                	try {
                		platformCacheEnabledProperty = System.getenv("UNICA_PLATFORM_CACHE_ENABLED");
                	} catch(SecurityException se){
                		LOG.warn("Security exception while reading the environment variable - UNICA_PLATFORM_CACHE_ENABLED", se);
                	}
                }

                // Only the text "false", in any letter case, turns the cache off. Every other
                // value, including blank or "no", leaves it on.
                if(platformCacheEnabledProperty != null && platformCacheEnabledProperty.equalsIgnoreCase("false")){
                	enableL2cache = false; // l2 cache disabled
                }
                else {
                    // get the localhost name
                    try {
                        // The local host name is resolved only when the cache may be used, so it
                        // can replace "localhost" in the prefix. If resolution fails, setAsText
                        // throws even when the database URL does not use localhost.
                        InetAddress addr = InetAddress.getLocalHost();
                        localHostName = addr.getHostName();
                    }catch (UnknownHostException uhe) {
                        LOG.error("Cannot get local host name", uhe);
                        throw new RuntimeException(uhe);
                    }
                }

                LOG.info("HIBERBATE L2 CACHE ENABLED "+ enableL2cache );

                if(enableL2cache) {

                	// The URL and login come from the raw file properties under their own names,
                	// not from the merged hibernate map.
                	dbUrl = jdbcProperties.getProperty("uasm.data_source");	//ASM specific property name
					userName = jdbcProperties.getProperty("uasm.data_source_login");	//ASM specific property name
					dialect = jdbcProperties.getProperty("hibernate.dialect");
					// The dialect decides the database type. A missing or blank dialect is fatal
					// while the cache is enabled, even if the URL could be parsed.
					if (dialect == null || dialect.trim().length() == 0) {
						String errMsg = "Database dialect information could not be retrieved. Check jdbc.properties file "
								+ "in class path";
						LOG.error(errMsg);
						throw new RuntimeException(errMsg);
					}
					// Lowercased so that substring checks ignore case. The first match wins. For
					// example, "org.hibernate.dialect.Oracle10gDialect" contains "oracle" and maps
					// to "Oracle", and a mariadb dialect maps to "MySQL". A dialect that matches
					// nothing leaves dbProductName null, which the next check rejects.
					dialect = dialect.toLowerCase();

					if (dialect.indexOf("oracle") >= 0) {
						dbProductName = "Oracle";
					} else if (dialect.indexOf("mysql") >= 0
							|| dialect.indexOf("mariadb") >=0) {
						dbProductName = "MySQL";
					} else if (dialect.indexOf("sqlserver") >= 0) {
						dbProductName = "Microsoft SQL Server";
					} else if (dialect.indexOf("db2") >= 0) {
						// Keeps the trailing slash. Later branches test this name with
						// startsWith("DB2/").
						dbProductName = "DB2/";
					} else if (dialect.indexOf("informix") >= 0) {
						dbProductName = "Informix";
					}
					// Set whenever the cache path runs, before the connection data is validated.
					System.setProperty("net.sf.ehcache.enableShutdownHook", "true");
                	// URL, login and product name must all be non-blank. Failing this check throws
                	// instead of just turning the cache off.
                	if (dbUrl == null || dbUrl.trim().length() == 0 || userName == null || userName.trim().length() == 0
							|| dbProductName == null || dbProductName.trim().length() == 0) {
						String errMsg = "Database connection information could not be retrieved. Check datasource definition "
								+ "and/or jdbc.properties file in class path";
						LOG.error(errMsg);
						throw new RuntimeException(errMsg);
					}

					/* Host, port and db name are taken from the JVM parameters when all three are set;
					* otherwise they are parsed from the database url.
					*/

                	String envDbHostName = System.getProperty("UNICA_PLATFORM_DB_HOSTNAME");
                	String envDbPort = System.getProperty("UNICA_PLATFORM_DB_PORT");
                	String envDbDatabaseName = System.getProperty("UNICA_PLATFORM_DB_DBNAME");
                	// All three JVM properties must be non-empty for URL parsing to be skipped. If
                	// even one is missing, the URL is parsed instead. On this path the login name
                	// is always used as the schema.
                	if(!StringUtils.isEmpty(envDbHostName) && !StringUtils.isEmpty(envDbPort) && !StringUtils.isEmpty(envDbDatabaseName)){

                		if(LOG.isTraceEnabled())
                			LOG.trace("System JVM parameter are configured as database host :" + envDbHostName + " port:" + envDbPort + " database Name:" + envDbDatabaseName);

                		host = envDbHostName;
                		port = envDbPort;
                		dbName = envDbDatabaseName;
                		schemaName = userName;

                		// Maps the product name to the lowercase token that starts the region
                		// prefix. The five names set above all get a token here.
                		if(dbProductName.startsWith("Microsoft SQL Server")){
                            db = "sqlserver";
                        }else if ("Oracle".equals(dbProductName)) {
                            db = "oracle";
                        }else if ("MySQL".equals(dbProductName)) {
                            db = "mysql";
                        }else if(dbProductName.startsWith("DB2/")){
                			db = "db2";
                		}else if(dbProductName.startsWith("Informix" )){
                            db ="informix";
                        }

                	}else {
                		if(LOG.isTraceEnabled())
                			LOG.trace("System JVM parameter are not configured reading from database connection url");

                		//Following parses the DB URL
                		try{
                			// Handles two SQL Server URL forms: host:port followed by
                			// ";databaseName=", or "//;" followed by serverName=, port= and
                			// databaseName= pairs.
                			if (dbProductName.startsWith("Microsoft SQL Server")) {
                				db = "sqlserver";
                				// jdbc:sqlserver://;serverName=<host>;port=1433;databaseName=<database>
                				// jdbc:sqlserver://host:port;databaseName=aaa
                				if (!dbUrl.trim().startsWith("jdbc:sqlserver://;")) {

                					int indFirstSemicolon = dbUrl.indexOf(";");
                					int indFirstDoubleSlash = dbUrl.indexOf("//");

                					String url = dbUrl.substring(0, indFirstSemicolon);
                					int indUrlLastColon = url.lastIndexOf(":");

                					host = url.substring(indFirstDoubleSlash + 2, indUrlLastColon);
                					int indBackSlash = host.indexOf("\\");

                					if (indBackSlash > 0) {
                						host = host.substring(0, indBackSlash);
                					}

                					port = url.substring(indUrlLastColon + 1);

                					// Adding 13 skips the 12 letters of "databasename" plus the
                					// '='. "databaseName=app;x" gives "app", and with no later ';'
                					// the rest of the URL is used.
                					int indDbName = dbUrl.toLowerCase().indexOf("databasename");
                					String dbNameTmp = dbUrl.substring(indDbName + 13);
                					int indDbNameSemicolon = dbNameTmp.indexOf(";");
                					if (indDbNameSemicolon > 0) {
                						dbName = dbNameTmp
                								.substring(0, indDbNameSemicolon);
                					} else {
                						dbName = dbNameTmp;
                					}
                				} else {
                					if (dbUrl.toLowerCase().indexOf("servername=[") < 0) {
                						// Adding 11 skips "servername=". A backslash comes before
                						// a ';' when cutting the host, so
                						// "serverName=h\inst;port=1433" gives "h". Both checks use
                						// > 0, so a separator in the first position is ignored.
                						int serverNameIndex = dbUrl.toLowerCase().indexOf("servername=") + 11;
                						String hostRemainderString = dbUrl.substring(serverNameIndex);
                						int backslashIndex = hostRemainderString.indexOf("\\");
                						int hostSemiColonIndex = hostRemainderString.indexOf(";");
                						if (backslashIndex > 0) {
                							host = hostRemainderString.substring(0, backslashIndex);
                						} else if (hostSemiColonIndex > 0) {
                							host = hostRemainderString.substring(0, hostSemiColonIndex);
                						} else {
                							host = hostRemainderString;
                						}
                					} else {
                						// Adding 12 skips "servername=[". The host is the text up
                						// to the first ']', without the brackets.
                						int serverNameIndex = dbUrl.toLowerCase().indexOf("servername=[") + 12;
                						String hostRemainderString = dbUrl.substring(serverNameIndex);
                						int bracketCloseIndex = hostRemainderString.indexOf("]");
                						host = hostRemainderString.substring(0,bracketCloseIndex);
                					}
                					// Adding 5 skips "port=". The port ends at the next ';' or at
                					// the end of the URL.
                					int portIndex = dbUrl.toLowerCase().indexOf("port=") + 5;
                					String portRemainderString = dbUrl.substring(portIndex);
                					int portSemicolonIndex = portRemainderString.indexOf(";");
                					if (portSemicolonIndex > 0) {
                						port = portRemainderString.substring(0, portSemicolonIndex);
                					} else {
                						port = portRemainderString;
                					}
                					int databaseNameStringindex = dbUrl.toLowerCase().indexOf("databasename=") + 13;
                					String databaseNameRemainderString = dbUrl.substring(databaseNameStringindex);
                					int databaseSemicolonIndex = databaseNameRemainderString.indexOf(";");
                					if (databaseSemicolonIndex > 0) {
                						dbName = databaseNameRemainderString.substring(0, databaseSemicolonIndex);
                					} else {
                						dbName = databaseNameRemainderString;
                					}
                				}
                			} else if (dbProductName.startsWith("DB2/")) {
                				// jdbc:db2://host:port/db or jdbc:db2://[ipv6 address]:port/db
                				db = "db2";
                				if (!dbUrl.trim().startsWith("jdbc:db2://[")) {
                					int indFirstDoubleSlash = dbUrl.indexOf("//");
                					String urlTmp = dbUrl.substring(indFirstDoubleSlash + 2);
                					String[] urlTokens = urlTmp.split("[:/]");
                					host = urlTokens[0];
                					port = urlTokens[1];
                					dbName = urlTokens[2];
                				} else {
                					//Logic below is to parse the ipv6 address which is present within brackets.
                					int firstDoubleSlashIndex = dbUrl.indexOf("//[") + 3;
                					String remainderStringAfterDoubleSlash = dbUrl.substring(firstDoubleSlashIndex);
                					int firstBracketIndex = remainderStringAfterDoubleSlash.indexOf("]");
                					host = remainderStringAfterDoubleSlash.substring(0, firstBracketIndex);
                					String remainderStringAfterBracket = remainderStringAfterDoubleSlash.substring(firstBracketIndex + 2);
                					int firstslash = remainderStringAfterBracket.indexOf("/");
                					port = remainderStringAfterBracket.substring(0, firstslash);
                					dbName = remainderStringAfterBracket.substring(firstslash + 1);
                				}
                				// schemaName is still null on this path, so the login name always
                				// becomes the schema.
                				if (schemaName == null || schemaName.length() == 0) {
                					schemaName = userName;
                				}
                			} else if ("Oracle".equals(dbProductName)) {
                				// Only works with thin driver for now
                				//dbUrl: jdbc:oracle:thin:@<host>:<port>/<database> or jdbc:oracle:thin:@<host>:<port>:<database>
                				//jdbc:oracle:thin:@[ipv6 address]:<port>:<database>
                    			db = "oracle";
                            	// Everything after the first '@' is parsed, so
                            	// "jdbc:oracle:thin:@h:1521/orcl" and
                            	// "jdbc:oracle:thin:@h:1521:orcl" both give h, 1521 and orcl.
                            	int indFirstAt = dbUrl.indexOf("@");

                            	if(dbUrl != null && !dbUrl.contains("[")){
                            		LOG.debug("Dialect Editor parsing URL for IPV4 based addressing. ");
                                	String urlTmp = dbUrl.substring(indFirstAt + 1);
                                	String[] urlTokens = urlTmp.split("[:/]");
                    				host = urlTokens[0];
                    				port = urlTokens[1];
                    				dbName = urlTokens[2];
                            	}else{
                            		LOG.debug("Dialect Editor parsing URL for IPV6 based addressing. ");
                            		// Example "[fe80::1]:1521:orcl". Skipping two characters after
                            		// the last ']' gives "1521:orcl", so port is 1521 and dbName
                            		// is orcl. Unlike the DB2 branch, the host keeps its brackets:
                            		// "[fe80::1]".
                            		String urlTmp = dbUrl.substring(indFirstAt + 1);
                            		String port_db_part = urlTmp.substring(urlTmp.lastIndexOf("]") + 2);
                            		String[] urlTokens = port_db_part.split("[:/]");
                            		port = urlTokens[0];
                            		dbName = urlTokens[1];
                            		host = urlTmp.substring(0, urlTmp.lastIndexOf("]") + 1);
                            	}

                            	schemaName = userName;
                            	LOG.debug("Values calculated as : host : " + host + ", port : " + port + ", dbName : " + dbName + ", schemaName : " + schemaName);

                			} else if ("MySQL".equals(dbProductName)) {
                				// jdbc:mysql://host:port/db
                				// this code should also work for mariaDB.
                				db = "mysql";
                				int indFirstDoubleSlash = dbUrl.indexOf("//");
                				String urlTmp = dbUrl.substring(indFirstDoubleSlash + 2);
                				String[] urlTokens = urlTmp.split("[:/]");
                				host = urlTokens[0];
                				port = urlTokens[1];
                				dbName = urlTokens[2];
                				// Keeps only the text before the first '@' of the login, when '@'
                				// is not the first character. "app@server" becomes "app".
                				int indUserName = userName.indexOf("@");
                				if (indUserName > 0) {
                					userName = userName.substring(0, indUserName);
                				}
                			} else {
                				// Informix is the only type mapped above that has no URL parser.
                				// It reaches this throw, so the cache stays on for Informix only
                				// when the three JVM properties are set.
                				throw new IllegalStateException("Database url format not supported for " + dbProductName);
                			}
	                	}catch(Throwable t){
	                    	// Any failure while parsing, including index errors and the throw
	                    	// above, is logged and turns off the cache instead of stopping
	                    	// startup. The prefix is still built below but is not used.
	                    	LOG.error("Connection dbUrl" + dbUrl );
							LOG.error("Connection userName" + userName );
	                		LOG.error("Unable to tread the cashing parameter from the url",t);
	                		LOG.error("Hibernate Level 2 cache forcefully turned off. To enable configure jvm parameters UNICA_PLATFORM_DB_HOSTNAME , UNICA_PLATFORM_DB_PORT, UNICA_PLATFORM_DB_DBNAME");
	                		enableL2cache = false;
	                    }
                	}

                	// for localhost,this should be update to the JVM host name for the uniqueness
                	if("localhost".equalsIgnoreCase(host))
                    	host = localHostName;

                	// set the region prefix for the cache.
                	regionPrefix = (db + "." + host + "." + port + "." + dbName).toLowerCase();
                	// The prefix is db.host.port.dbName, lowercased, with a host of "localhost"
                	// (in any letter case) first replaced by this machine's name so that different
                	// machines get different prefixes. A non-empty schema is then added. For
                	// example oracle, dbhost, 1521, orcl and schema APP give
                	// "oracle.dbhost.1521.orcl.app".
                	if (schemaName != null && schemaName.length() != 0) {
                    	regionPrefix = regionPrefix + "." + schemaName.toLowerCase();
                	}
                	LOG.debug("Regionprefix calculated as : " + regionPrefix);
                }

                // below properties are for EHCache.
                String platformCacheMulticastGroupAddress =
						System.getProperty("UNICA_PLATFORM_CACHE_MULTICAST_GROUP_ADDRESS");
                String platformCacheMulticastGroupPort =
						System.getProperty("UNICA_PLATFORM_CACHE_MULTICAST_GROUP_PORT");
                String platformCacheMulticastTTL =
						System.getProperty("UNICA_PLATFORM_CACHE_MULTICAST_TTL");

                // Defaults are filled in only when the JVM property is missing or blank, and this
                // runs even when the cache is off. These values are set as JVM system properties,
                // not in the returned Hibernate properties.
                if (platformCacheMulticastGroupAddress == null
						|| platformCacheMulticastGroupAddress.trim().length() == 0) {
                    System.setProperty(
							"UNICA_PLATFORM_CACHE_MULTICAST_GROUP_ADDRESS",
							"230.0.0.1");
                }
                if (platformCacheMulticastGroupPort == null
						|| platformCacheMulticastGroupPort.trim().length() == 0) {
                    System.setProperty(
							"UNICA_PLATFORM_CACHE_MULTICAST_GROUP_PORT",
							"4446");
                }
                if (platformCacheMulticastTTL == null
						|| platformCacheMulticastTTL.trim().length() == 0) {
                	System.setProperty(
							"UNICA_PLATFORM_CACHE_MULTICAST_TTL",
							"1");
                }

                // The prefix is non-null only when the cache path ran. A parse failure can leave
                // the prefix set with the flag false, which is why both are checked.
                if(regionPrefix != null && enableL2cache){
                	if(LOG.isTraceEnabled())
                	     LOG.trace("Using the region name as:" + regionPrefix);
                    properties.put(hibernateCacheRegionPrefixKey, regionPrefix);
                    properties.put("hibernate.session_factory_name", "unica_hibernate_session_factory");
                	// The prefix is also published as a JVM system property under the same key as
                	// the Hibernate setting.
                	System.setProperty(hibernateCacheRegionPrefixKey, regionPrefix);
                }else{
                	LOG.info("Hibernate second level cache is turned off.");
                	//turn off the hibernate cache.
                	properties.put("hibernate.cache.use_second_level_cache", "false");
                	// Together with the line above, this overrides both the built-in "true"
                	// defaults and any file values, so Hibernate starts with no second-level or
                	// query cache.
                	properties.put("hibernate.cache.use_query_cache", "false");
                }

            }

            LOG.info("Setting Hibernate properties to " + properties);
            // Every matching call, including those that reuse the cached settings, passes the same
            // shared Properties object rather than a copy.
            setValue(properties);
        }
    }
}
