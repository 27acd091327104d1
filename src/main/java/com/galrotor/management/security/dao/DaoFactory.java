package com.galrotor.management.security.dao;

import com.ibatis.common.resources.Resources;
import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.DaoManagerBuilder;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.utils.KeyManager;
import com.galrotor.manager.utils.PasswordManager;

import java.io.File;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Internal class used to initialize the DaoManager and hand out data access objects.
 *
 */
public class DaoFactory
{
	/** Logger for this class (using Apache Log4j). */
    private static Logger logger = Logger.getLogger(DaoManager.class.getName());
    
    /** Property name for the URL used to locate the SQL Map XML configuration file. */
    private static final String PROPERTY_SQLMAP_CONFIG_URL = "sqlMapConfigURL";
    /** Property name for the JDBC driver class name. */
    private static final String PROPERTY_JDBC_DRIVER = "jdbcDriver";
    /** Property name for the JDBC connection URL. */
    private static final String PROPERTY_JDBC_CONNECTION_URL = "jdbcConnectionURL";
    /** Property name for the JDBC username. */
    private static final String PROPERTY_JDBC_USERNAME = "jdbcUsername";
    /** Property name for the JDBC password. */
    private static final String PROPERTY_JDBC_PASSWORD = "jdbcPassword";
    /** Property name for the maximum amount of time (in ms) to wait for an available connection. */
    private static final String PROPERTY_POOL_MAXIMUM_WAIT = "poolMaximumWait";
    /** Property name for the maximum number of idle connections. */
    private static final String PROPERTY_POOL_MAXIMUM_IDLE_CONNECTIONS = "poolMaximumIdleConnections";
    /** Property name for the maximum number of active connections. */
    private static final String PROPERTY_POOL_MAXIMUM_ACTIVE_CONNECTIONS = "poolMaximumActiveConnections";
    /** Property name for the type of SQL database we will use. */
    private static final String PROPERTY_SQL_TYPE = "sql_type";
    /** The default amount of time to wait for an available connection (in milliseconds). */
    private static final String DEFAULT_MAX_WAIT = "3000";

    /** The default maximum number of idle connections. */
    private static final String DEFAULT_MAX_IDLECONN = "5";
    /** The default maximum number of active connections. */
    private static final String DEFAULT_MAX_ACTIVECONN = "10";
    /** The default SQL type. */
    private static final String DEFAULT_SQL_TYPE = "default";

    /** The DaoManager instance used to create the data access objects. */
    private static DaoManager daoManager;

    /**
     * Runs once, when the class is first loaded. Every static getter reads daoManager, so a
     * failure here surfaces as an initialization error on first use, and the class cannot be used
     * afterwards.
     */
    static
    {
        try
        {
            // The platform home is looked up before dao.xml is read, so a configuration failure
            // here also aborts initialization.
            String affHome = ConfigurationManager.getInstance().getPlatformHome();
            new File(affHome);

            // load the DAO framework configuration
            Reader reader = Resources.getResourceAsReader("com/galrotor/management/security/dao/dao.xml");
            // These properties are handed to the builder together with dao.xml; only the SQL Map
            // location is supplied here.
            Properties properties = new Properties();

            // This is a relative resource path, not a file: URL, so no check against the platform
            // home is made for it.
            properties.setProperty(PROPERTY_SQLMAP_CONFIG_URL, "com/galrotor/management/server/datafiltering/ibatis/maps/sqlMap_config.xml");

            // initialize the DAO framework
            daoManager = DaoManagerBuilder.buildDaoManager(reader, properties);
        }
        catch (DaoException de)
        {
            // A DaoException is rethrown unchanged so that its message is not wrapped a second
            // time.
            throw de;
        }
        catch (Exception e)
        {
            // Any other failure, such as a missing dao.xml resource, becomes an unchecked
            // DaoException that keeps the cause.
            throw new DaoException("Failed to initialize DAO Manager: " + e, e);
        }
    }

    /**
     * Hide utility class constructor.
     */
    private DaoFactory()
    {
    }

    /**
     * The cast relies on the object registered under AsmDao in the DAO configuration implementing
     * that interface; the same holds for every getter below.
     */
    public static AsmDao getAsmDao()
    {
        logger.trace("Entering getAsmDao()...");
        return (AsmDao) daoManager.getDao(AsmDao.class);
    }
    /**
     * Convenience method used to get an <code>ApplicationDao</code>.
     * 
     * @return An <code>ApplicationDao</code> instance that can be used to manage <code>Applications</code> data.
     */
    public static ApplicationDao getApplicationDao()
    {
        logger.trace("Entering getApplicationDao()...");
        return (ApplicationDao) daoManager.getDao(ApplicationDao.class);
    }
    /**
     * Convenience method used to get a <code>DbAccessDao</code>.
     * 
     * @return A <code>DbAccessDao</code> instance that can be used to manage (user, partition, data source) 
     *            mappings data.
     */
    public static DbAccessDao getDbAccessDao()
    {
        logger.trace("Entering getDbAccessDao()...");
        return (DbAccessDao) daoManager.getDao(DbAccessDao.class);
    }

    /**
     * Convenience method used to get a <code>FunctionDao</code>.
     * 
     * @return A <code>FunctionDao</code> instance that can be used to manage <code>Functions</code> data.
     */
    public static FunctionDao getFunctionDao()
    {
        logger.trace("Entering getFunctionDao()...");
        return (FunctionDao) daoManager.getDao(FunctionDao.class);
    }

    /**
     * Convenience method used to get a <code>GroupDao</code>.
     * 
     * @return A <code>GroupDao</code> instance that can be used to manage <code>Groups</code> data.
     */
    public static GroupDao getGroupDao()
    {
        logger.trace("Entering getGroupDao()...");
        return (GroupDao) daoManager.getDao(GroupDao.class);
    }

    /**
     * Convenience method used to get an <code>ObjectTypeDao</code>.
     * 
     * @return An <code>ObjectTypeDao</code> instance that can be used to manage <code>ObjectTypes</code> data.
     */
    public static ObjectTypeDao getObjectTypeDao()
    {
        logger.trace("Entering getObjectTypeDao()...");
        return (ObjectTypeDao) daoManager.getDao(ObjectTypeDao.class);
    }

    /**
     * Return the DAO manager instance.
     * 
     * @return A <code>DaoManager</code> class that was set up with the static constructor to this class.
     */
    public static DaoManager getDaoManager()
    {
        logger.trace("Entering getDaoManager()...");
        return daoManager;
    }

    /**
     * Convenience method used to get a <code>PartitionDao</code>.
     * 
     * @return A <code>PartitionDao</code> instance that can be used to manage <code>Partitions</code> data.
     */
    public static PartitionDao getPartitionDao()
    {
        logger.trace("Entering getPartitionDao()...");
        return (PartitionDao) daoManager.getDao(PartitionDao.class);
    }

    /**
     * Convenience method used to get a <code>PolicyDao</code>.
     * 
     * @return A <code>PolicyDao</code> instance that can be used to manage <code>Policies</code> data.
     */
    public static PolicyDao getPolicyDao()
    {
        logger.trace("Entering getPolicyDao()...");
        return (PolicyDao) daoManager.getDao(PolicyDao.class);
    }

    /**
     * Convenience method used to get a <code>RoleDao</code>.
     * 
     * @return A <code>RoleDao</code> instance that can be used to manage <code>Roles</code> data.
     */
    public static RoleDao getRoleDao()
    {
        logger.trace("Entering getRoleDao()...");
        return (RoleDao) daoManager.getDao(RoleDao.class);
    }

    /**
     * Convenience method used to get a <code>UserDao</code>.
     * 
     * @return A <code>UserDao</code> instance that can be used to manage <code>Users</code> data.
     */
    public static UserDao getUserDao()
    {
        logger.trace("Entering getUserDao()...");
        return (UserDao) daoManager.getDao(UserDao.class);
    }

    /**
     * Convenience method used to get a <code>SequenceDao</code>.
     * 
     * @return A <code>SequenceDao</code> instance that can be used to manage sequence IDs.
     */
    public static SequenceDao getSequenceDao()
    {
        logger.debug("getting sequence dao");
        return (SequenceDao) daoManager.getDao(SequenceDao.class);
    }

    /**
     * Verify the SQL Map configuration URL property.
     * 
     * If none is defined, construct one with the given relative path and application home
     * and put it in the properties.
     * 
     * @param properties The properties containing (or to contain) the <code>sqlMapConfigURL</code>
     *            property.
     * @param defaultRelativePath The relative path of the SQL Map configuration XML file, relative
     *            to the given application home.
     * @param applicationHome The application home directory.
     * 
     * @throws DaoException If the SQL Map configuration XML file is not found.
     */
    private static void verifySqlMapConfigURLProperty(Properties properties, String defaultRelativePath, File applicationHome)
    {
        // Fills in the SQL Map URL only when none is set; an existing value is left as it is.
        logger.trace("Entering verifySqlMapConfigURLProperty(" + properties + ", " + defaultRelativePath + ", " + applicationHome + ")...");
        // see if there is a sqlMapConfigURL property
        String sqlMapConfigURL = properties.getProperty(PROPERTY_SQLMAP_CONFIG_URL);
        // A blank check covers both an absent property and an empty one.
        if (StringUtil.isBlank(sqlMapConfigURL))
        {
        	
            // use the relative path and application home to construct it
            File sqlMapConfigFile = new File(applicationHome, defaultRelativePath);
            // The file is checked before any URL is built, so a wrong home fails here with the
            // full path in the message.
            if (!sqlMapConfigFile.exists())
            {
                throw new DaoException("SQL Map configuration XML file '" + sqlMapConfigFile + "' was not found.");
            }
            sqlMapConfigURL = "file:///" + sqlMapConfigFile.getPath();
            // Only a constructed URL is stored back into the properties.
            properties.setProperty(PROPERTY_SQLMAP_CONFIG_URL, sqlMapConfigURL);
        }
        logger.debug(PROPERTY_SQLMAP_CONFIG_URL + " = " + sqlMapConfigURL);
    }

    /**
     * Initialize the database connection properties.
     * 
     * @param properties The properties that need database connection-related properties added to.
     */
    private static void initDBConnectionProperties(Properties properties)
    {
        logger.trace("Entering initDBConnectionProperties(" + properties + ")...");
        try
        {
            //Get the database server properties
            String jdbcDriver = Configuration.getJdbcDriver();
            String connectionURL = Configuration.getDataSource();
            String jdbcUsername = Configuration.getDataSourceLogin();

            //Get the database password using encryption
            //Get key file
            String keyFile = Configuration.getKeyFile();
            // Both the key file and the password file are needed to decrypt the password. A
            // missing one stops the method before anything is put into the properties.
            if (keyFile == null)
            {
                throw new DaoException("key file not found");
            }

            //Get password file
            String pwFile = Configuration.getPwFile();
            if (pwFile == null)
            {
                throw new DaoException("password file not found");
            }

            //Get password
            PasswordManager pm  = new PasswordManager(pwFile);
            // The key read from the key file unlocks the password held in the password file under
            // the alias "asm_repository" and the login.
            KeyManager km = new KeyManager();

            //Use "asm_repository" as the alias and the login to obtain the password
            String jdbcPassword = pm.getPassword(km.retrieveKey(keyFile), "asm_repository", jdbcUsername);

            //Get the Database Type
            String sqlType = Configuration.getDataSourceType();

            // A null or empty type falls back to "default".
            if (sqlType == null || sqlType.equals(""))
            {
                sqlType = DEFAULT_SQL_TYPE;
            }

            //Get the number of connections in the connection pool
            String connPoolSize = Configuration.getConnectionPoolSize();
            // A missing or non-numeric pool size throws here and is reported through the catch
            // below.
            int iConnPoolSize = Integer.parseInt(connPoolSize);

            int iMaxIdleConn = iConnPoolSize;
            String maxIdleConn = "";

            // The idle cap is half the pool size, using integer division: 10 gives 5 and 7 gives
            // 3. A size of 1 or less is used unchanged.
            if (iConnPoolSize > 1)
            {
                iMaxIdleConn = iConnPoolSize / 2;
            }
            maxIdleConn = String.valueOf(iMaxIdleConn);

            properties.put(PROPERTY_JDBC_DRIVER, jdbcDriver);
            logger.debug(PROPERTY_JDBC_DRIVER + " = " + jdbcDriver);

            properties.put(PROPERTY_JDBC_CONNECTION_URL, connectionURL);
            logger.debug(PROPERTY_JDBC_CONNECTION_URL + " = " + connectionURL);

            properties.put(PROPERTY_JDBC_USERNAME, jdbcUsername);
            logger.debug(PROPERTY_JDBC_USERNAME + " = " + jdbcUsername);

            // Unlike the other values, the password is stored without being logged.
            properties.put(PROPERTY_JDBC_PASSWORD, jdbcPassword);

            // The wait time is always the fixed 3000 ms default and is not read from
            // configuration.
            properties.put(PROPERTY_POOL_MAXIMUM_WAIT, DEFAULT_MAX_WAIT);
            logger.debug(PROPERTY_POOL_MAXIMUM_WAIT + " = " + DEFAULT_MAX_WAIT);

            properties.put(PROPERTY_POOL_MAXIMUM_IDLE_CONNECTIONS, maxIdleConn);
            logger.debug(PROPERTY_POOL_MAXIMUM_IDLE_CONNECTIONS + " = " + maxIdleConn);

            // The configured pool size string becomes the active-connection maximum unchanged.
            properties.put(PROPERTY_POOL_MAXIMUM_ACTIVE_CONNECTIONS, connPoolSize);
            logger.debug(PROPERTY_POOL_MAXIMUM_ACTIVE_CONNECTIONS + " = " + connPoolSize);

            properties.put(PROPERTY_SQL_TYPE, sqlType);
            logger.debug(PROPERTY_SQL_TYPE + " = " + sqlType);
        }
        catch (Exception e)
        {
            logger.error("could not read database connection properties");
            logger.debug("Stack Trace:\n", e);

            // The original exception appears only in the debug log above. The thrown exception
            // carries just this message.
            throw new DaoException("could not read database connection properties");
        }
    }
}
