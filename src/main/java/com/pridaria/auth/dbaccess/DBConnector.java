package com.pridaria.auth.dbaccess;

import com.galrotor.management.common.util.LoggingProxyInvocationHandler;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.utils.KeyManager;
import com.galrotor.manager.utils.PasswordManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class creates and maintains a database connection pool and grants synchronized access to DBConnection upon demand, to other classes.
 */
public class DBConnector {

    private static Logger logger = Logger.getLogger(DBConnector.class);
	/**
	 * Keys grow for the life of the class and are narrowed to int when a DBConnection is built.
	 */
	private static long nextConnectionKey=1;
	/**
	 * -1 means not yet read; getConfiguredPoolSize loads the value on first use and caches it.
	 */
	private static volatile int configuredPoolSize = -1;
	private static final String CHECK_CONNECTION_SQL = "select * from usm_id_table";

	//All the following is for locking / syncronizing access
    private static final Object lock = new Object();
    //These two collections control access to the pool of connections
	private static final HashSet connectionsInUse = new HashSet();
	/**
	 * Every pooled connection sits in exactly one of these two collections, and both are only
	 * changed while holding lock.
	 */
	private static final LinkedList connectionsAvailable = new LinkedList();
	
	//Connection settings and Application Server Pool lookup
    protected static String _url = null;
    /**
     * This field is declared but not used by the code in this class.
     */
    protected static String urlKey=null;
    protected static String _user = null;
    protected static String _password = null;
	protected static InitialContext ic = null;
    protected static DataSource ds = null;
    /**
     * These fields are static, so the last constructor run sets the settings for every DBConnector
     * instance.
     */
    protected static boolean useAppServerPool = false;		

	public DBConnector() throws Exception {
		logger.trace("Entering DBConnector()...");
		try {
			String appserver_data_source = Configuration.getAppServerDataSource();
			// A blank data source name selects the internal pool; any other value routes all
			// connections through the JNDI DataSource.
			if ( (appserver_data_source==null) || (appserver_data_source.trim().length()==0) ) {
				useAppServerPool = false;
			} else {
				useAppServerPool = true;
				initAppServerLookup(appserver_data_source);
			}
		} catch (Throwable err) {
			logger.error(err);
			// Errors that are not Exceptions are logged and then swallowed, so construction still
			// succeeds.
			if (err instanceof Exception)
				throw new Exception(err.getMessage());
		}
	}
	
	/**
	 * Creates a connector with explicit connection settings. */
	public DBConnector(String url, String user, String password) throws Exception {
		logger.trace("Entering DBConnector("+url+", "+user+", ****)...");
        // These values are static. A null or empty password leaves the password file's in use.
        _user = user;
        _password = password;
        _url = url;
	}

	/**
	 * Acquires a valid connection for use.
	 * @return a Valid DBConnection for use.
	 * @throws Exception in case there is no database connectivity.
	 * @see com.pridaria.auth.dbaccess.DBConnection
	 */
	public DBConnection getConnection() throws Exception {
		logger.trace("Entering getConnection()...");
		return getConnection(true);
	}

	/**
	 * Acquire an available connection.
	 * <br>Takes the next valid connection in the pool. If there is none and the pool
	 * is not full, a new connection is created; otherwise
	 * this method waits until a connection becomes available.
	 * In the worst situation raises an exception.
	 * @return a Valid DBConnection.
	 * @throws Exception in case there is no connectivity.
	 * @see com.pridaria.auth.dbaccess.DBConnection
	 */
	public DBConnection getConnection(boolean retry) throws Exception {
		logger.trace("Entering getConnection("+retry+")...");
		
		// App server connections bypass the internal pool and its size limit, and are released by
		// closing them.
		if ( useAppServerPool ) {
			logger.info("Using ApplicationServer Connection Pool!");
			DBConnection dbconn = new DBConnection();
			dbconn.conn = ds.getConnection();
			
			return dbconn;
		}
		
		synchronized(lock) {
			DBConnection dbConn = null;
			// The loop repeats after every wait, because another thread may take the freed
			// connection first.
			while (dbConn == null) {
				for (Iterator i = connectionsAvailable.iterator() ; i.hasNext();) {
					dbConn = (DBConnection)i.next();
					// Connections are removed before they are tested, so a connection that fails
					// the test is dropped from the pool instead of being put back.
					i.remove();

					try {
						checkConnection(dbConn);
						logger.debug("Found good connection in pool");
						break;
					} catch (Exception e) {
						logger.debug("Found invalid connection in pool", e);
						dbConn = null;

					}
				}
				if (dbConn == null) {
					//Ok, we have no valid connection let's see if we can create one
					int configuredPoolSize = getConfiguredPoolSize();
					// Dropped invalid connections no longer count, so the pool can be refilled up
					// to the configured size.
					int actualPoolSize = connectionsAvailable.size() + connectionsInUse.size();
					if (actualPoolSize < configuredPoolSize) {
						dbConn = allocateConnection();
						logger.debug("Allocated new connection for pool");
					} else {
						while (true) {
							logger.debug("No available connection found.  Waiting...");
							// The wait is woken by releaseConnection's notify; the timeout only
							// limits each attempt, and waiting goes on with no overall limit.
							lock.wait(2 * 60 * 1000);//Wait up to 2 minutes per attempt
							if (!connectionsAvailable.isEmpty()
									|| connectionsAvailable.size() + connectionsInUse.size() < configuredPoolSize)
								break;
							logger.warn("No available db connection in wait period");
						}
					}
				}
			}
			// The retry flag is never used, so this method either returns a connection or throws.
			connectionsInUse.add(dbConn);
			logger.debug("connection status = InUse: " + dbConn.getReference());
			return dbConn;
		}
	} 


	/**
	 * Cleans up the connection and puts it back into the pool.  If an exception occurs during cleanup, 
	 * the connection is presumed bad and dropped from the pool.
	 */
	public void releaseConnection(DBConnection conn) throws Exception {
		logger.trace("Entering releaseConnection()...");
		if ( useAppServerPool ) {
			conn.conn.close();
			return;
		}
		
		synchronized(lock) {
			// Releasing the same connection twice, or one not taken from this pool, throws here.
			if (!connectionsInUse.remove(conn)) {
				Exception e = new IllegalStateException("Released connection unknown to pool");
				logger.error(e);
				throw e;
			}
			try {
				if (!conn.conn.getAutoCommit()) {
					// Rolling back drops any uncommitted work so the next user starts clean.
					conn.conn.rollback();
				}
				connectionsAvailable.add(conn);
				logger.debug("connection status = Available: " + conn.getReference());
			} catch (Exception e) {
				// A connection that fails during cleanup is left out of both collections, which
				// shrinks the pool and frees a slot.
				logger.warn(e.getMessage(), e);
			} finally {
				// Notify runs whether or not the connection returned to the pool, so a waiter
				// always checks again.
				lock.notify();
			}
		}
	}
	
	public static void reinitConnections() throws Exception {
		logger.trace("Entering reinitConnections()...");
		// the pooled connections are closed, so the next one is opened with the current settings
		closeConnections();
	}
	
	private static int getConfiguredPoolSize() throws Exception {
		logger.trace("Entering getConfiguredPoolSize()...");
		// A bad value is rethrown on each call because the cache only holds values of 1 or more.
		// For example, a value of "0" is parsed, fails the check and throws every time.
		if (configuredPoolSize < 1) {
			String connectionSizeString = Configuration.getConnectionPoolSize();
			logger.debug("ConnectionPoolSize:"+connectionSizeString);
			if (connectionSizeString == null || connectionSizeString.length() == 0)
				connectionSizeString = "1";
			//Will throw NumberFormatException if bad format
			configuredPoolSize = Integer.parseInt(connectionSizeString);
			if (configuredPoolSize < 1)
				throw new Exception("ConnectionPoolSize needs to be set with a valid integer greater than 0");
		}
		return configuredPoolSize;
	}
	
	//private methods--------------------------------------------------------------------------
	private static DBConnection allocateConnection () throws Exception {
		logger.trace("Entering allocateConnection()...");
        // The driver class is loaded on every allocation so that it registers with DriverManager
        // before connecting.
        Class.forName(Configuration.getJdbcDriver()).newInstance();

        if (_url==null)
            _url = Configuration.getDataSource();

        if (_user==null)
            _user = Configuration.getDataSourceLogin();

        String root = Configuration.getApplicationRoot();

        // Relative default paths such as ../conf/kfile depend on the process working directory.
        if (root==null || root.length()==0)
            root = "..";

        String keyFile = Configuration.getKeyFile();

        if (keyFile==null) {
            String sep = System.getProperty("file.separator");
            keyFile = root + sep + "conf" + sep + "kfile";
        }

        String pwFile = Configuration.getPwFile();
        if (pwFile==null) {
            String sep = System.getProperty("file.separator");
            pwFile = root + sep + "conf" + sep + "pfile";
        }

        PasswordManager pm = new PasswordManager(pwFile);
        KeyManager km = new KeyManager();
        // Without a given password, the file's is read anew for each new connection, so changes to
        // the key or password file take effect without a restart.
        String password = _password;
        if (password==null || password.length()==0)
            password = pm.getPassword(km.retrieveKey(keyFile),
                 "asm_repository", _user);		

        Properties props = new Properties ();
        props.setProperty ("user", _user);
        props.setProperty ("password", password); 
        // The key is taken before connecting, so a failed connect still uses up a key number.
        Long key = new Long(nextConnectionKey++);

        Connection sqlConn = DriverManager.getConnection(_url, props);
        // Statements on this connection are logged through the proxy at DEBUG level.
        Connection connProxy = (Connection) LoggingProxyInvocationHandler.getProxyInstance(Connection.class, sqlConn, logger, Level.DEBUG);
        DBConnection dbConn = new DBConnection(connProxy, key.intValue());
        
        try {
        	checkConnection(dbConn);
        } catch (Exception e) {
        	// When the test fails the new connection is not closed here and is not added to the
        	// pool.
        	logger.error("Newly created connection failed to pass connection test: " + key, e);
			throw e;
        }
        
        return dbConn;
    }
	
	protected static void checkConnection (DBConnection dbConn) throws Exception {
		logger.trace("Entering checkConnection("+dbConn+")...");
		// The test runs inside a transaction and rolls it back, so it leaves nothing behind in the
		// database.
		dbConn.conn.setAutoCommit(false);
		Statement statement = dbConn.conn.createStatement();
		ResultSet resultSet = statement.executeQuery(CHECK_CONNECTION_SQL);
		resultSet.close();
		statement.close();
		dbConn.conn.rollback();
		// The connection is returned with auto-commit on. A failure partway through leaves
		// auto-commit off, but such a connection is thrown away.
		dbConn.conn.setAutoCommit(true);
	}
	
    /**
     * In-use connections are also closed, so any thread still holding one will fail on its next
     * call.
     */
    public static void closeConnections() {
		logger.trace("Entering closeConnections()...");
    	synchronized(lock) {
	    	for (Iterator it = connectionsAvailable.iterator(); it.hasNext();) {
	    		DBConnection conn = (DBConnection)it.next();
	    		it.remove();
				try {
					logger.debug("Closing available DB connection with key '"+conn.getReference()+"'");
					conn.conn.close();
				} catch (Exception e) {
					logger.info("While trying to close available connection " + conn.getReference(), e);
				}
	    	}
	    	for (Iterator it = connectionsInUse.iterator(); it.hasNext();) {
	    		DBConnection conn = (DBConnection)it.next();
	    		it.remove();
				try {
					logger.debug("Closing in-use DB connection with key '"+conn.getReference()+"'");
					conn.conn.close();
				} catch (Exception e) {
					logger.info("While trying to close in-use connection " + conn.getReference(), e);
				}
	    	}
    	}
    }
    
	public static void initAppServerLookup(String dbName) throws Exception {
		logger.trace("Entering initAppServerLookup("+dbName+")...");
		// The lookup happens only once per class load; a later, different data source name is
		// ignored.
		if ( ic==null ) {
			ic = new InitialContext();
			ds = (DataSource) ic.lookup (dbName);
		}
	}
	
	/**
	 * Any failure to load or instantiate the driver is reported as false, not thrown.
	 */
	public static boolean isJDBCDriverValid() throws Exception {
		logger.trace("Entering isJDBCDriverValid()...");
		boolean driverValid;
		try{
			Class.forName(Configuration.getJdbcDriver()).newInstance();
			driverValid = true;
		}catch(Exception err){
			driverValid = false;
		}
		return driverValid;
	}
}
