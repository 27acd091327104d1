/*
 * Obtains, caches and releases the database connection held by a MigConfig, and runs simple SQL
 * and diagnostic dumps over it. getConnection returns the connection cached in MigConfig if there
 * is one. Otherwise it goes through connectJDBC (driver loaded through the thread context class
 * loader, then DriverManager), or through addJarToClassPath followed by a JNDI DataSource lookup
 * in connectWeblogic. closeConnection empties that cache. createTable probes with tableExists,
 * which treats any failing SELECT as a missing table, then issues DDL through runSimpleStatement,
 * whose statements are closed by closeStatement after their warnings are logged and cleared. The
 * dump methods print result sets, tables and driver metadata to standard output.
 */
package com.galrotor.migration.common;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Level;

public class ServerUtils {
	/**
	 * The cast gives access to l7dlog, whose second argument is a resource key with arguments
	 * rather than literal message text.
	 */
	static MigLogger logger = (MigLogger) MigLogger.getLogger(ServerUtils.class);

	/**
	 * Returns false only when the file cannot be turned into a URL; otherwise the jar becomes
	 * visible to later class lookups made through this thread's context class loader.
	 */
	public static boolean addJarToClassPath(File jarFile) {
		logger.l7dlog(Level.DEBUG, "addingJarToCP", new Object[]{jarFile.getAbsolutePath()}, null);
		URL[] urlArray = new URL[1];

		URL newUrl = null;
		try {
			newUrl = jarFile.toURL();
			urlArray[0] = newUrl;
		} catch (MalformedURLException murle) {
			logger.error(murle, murle);
			return false;
		}

		ClassLoader currLoader = Thread.currentThread().getContextClassLoader();
		// The previous context loader is the parent, so classes it can already see keep resolving
		// through it first. Each call nests one more loader on top of the last.
		URLClassLoader modLoader = new URLClassLoader(urlArray, currLoader);

		// The change affects only the calling thread, so the lookup that needs the jar must run on
		// this same thread afterwards.
		Thread.currentThread().setContextClassLoader(modLoader);
		return true;
	}


	/**
	 * Returns the DataSource bound at jndiName on the WebLogic server, or null when the JNDI
	 * lookup throws NamingException; that failure is logged as fatal but not rethrown.
	 */
	public static DataSource connectWeblogic(String hostname, int port, String jndiName, String username, String password) {
		String WLCtxFactoryName = "weblogic.jndi.WLInitialContextFactory";
		Context ctx = null;
		Hashtable<String,String> env = new Hashtable<String,String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, WLCtxFactoryName);
		env.put(Context.PROVIDER_URL, "t3://" + hostname + ":" + port);
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);

		DataSource ds = null;
		try {
			try {
				logger.l7dlog(Level.DEBUG, "lookingUpDatasource", null);

				logger.debug("jndiName is " + jndiName);
				// JNDI loads the named factory class through the thread context class loader,
				// which is why getConnection installs the app server jar before calling this.
				ctx = new InitialContext(env);
				ds = (DataSource) ctx.lookup(jndiName);
			} catch (NamingException e) {
				logger.fatal(e);
			}
		}
		finally {
			// If the InitialContext constructor failed, ctx is still null here; the resulting
			// NullPointerException is absorbed by the same broad catch as close errors.
			try {
				ctx.close();
			} catch (Exception ex) {
				// don't care
			}
		}

		return ds;

	}


	/**
	 * The port argument is not used: the provider URL always uses the fixed port, so host "was1"
	 * yields "corbaloc:iiop:was1:2809". Returns null if the lookup throws NamingException.
	 */
	public static DataSource connectWebsphere(String hostname, int port, String jndiName) {
		final int OLD_WEBSPHERE_PORT = 2809;

		Context ctx = null;
		Hashtable<String,String> env = new Hashtable<String,String>();
		env.put(Context.PROVIDER_URL, "corbaloc:iiop:" + hostname + ":" + OLD_WEBSPHERE_PORT);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");

		DataSource ds = null;
		try {
			try {
				ctx = new InitialContext(env);
				ds = (DataSource) ctx.lookup(jndiName);
			} catch (NamingException e) {
				logger.debug("Naming exception during websphere lookup:");
				logger.error(e, e);
			}
		}
		finally {
			try {
				ctx.close();
			} catch (Exception ex) {
				// don't care
			}
		}

		return ds;

	}

	/**
	 * Static and shared by every caller; each call to connectJDBC replaces it with a fresh
	 * instance once the class loads.
	 */
	public static Object jdbcDriver = null; // holds the loaded JDBC driver instance

	/**
	 * Connects to the database (from scratch)
	 * 
	 * @return a JDBC connection or null if an error occurs.
	 */
	public static Connection connectJDBC(MigConfig migcfg) {
		String driverClass = migcfg.getJdbcDriverClassName();

		//-------Attempt loading the configured JDBC driver class--------//
		try {
			logger.debug("trying to load class: " + driverClass);

			// load driver from current thread's classloader for appserver 
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Passing true initializes the class, which runs the driver's static initializer where
			// JDBC drivers register themselves with DriverManager. Using the context loader lets a
			// jar added by addJarToClassPath on this thread be found.
			jdbcDriver = Class.forName(driverClass, true, loader).newInstance();
		} catch (Exception ex1) {
			logger.error(ex1, ex1);
			// No connection is attempted when the class is missing or cannot be instantiated.
			return null;
		}
		logger.debug("**** successfully loaded JDBC driver class.");
		
		Connection con = null;
		try {
			// DriverManager picks a registered driver that accepts the URL; the properties from
			// the configuration are handed to that driver unchanged.
			con = DriverManager.getConnection(migcfg.getJdbcUrl(), migcfg.getJdbcProperties());
		} catch (SQLException sqle) {
			// On failure con stays null and is returned as null. The loop below logs, for each
			// registered driver, whether it accepts the configured URL, which shows whether the
			// loaded driver matches the URL at all.
			logger.error(sqle, sqle);

			//-------List the available drivers--------//
			logger.debug("listing drivers");
			try {
				for (Enumeration<?> e = DriverManager.getDrivers(); e.hasMoreElements();) {
					Driver driver = (Driver) e.nextElement();
					logger.debug("got a driver.  testing with url:" + driver.acceptsURL(migcfg.getJdbcUrl()));
				}
				logger.debug("done listing drivers");
			} catch (Exception ex2) {
				logger.debug("Exception while listing drivers");
				logger.error(ex2, ex2);
			}
		}
		

		return con;
	}


	/**
	 * Retrieves a connection to the database. If the connection is new, that
	 * is, doesn't exist in the MigConfig object, then it is loaded from 
	 * JNDI, JDBC, etc.
	 * Otherwise, the connection is retrieved from the MigConfig object
	 * 
	 * @param migcfg  -- the MigConfig object
	 * @return a connection or null if the connection parameters in the
	 * MigConfig object are invalid or could not connect to the database
	 */
	public static Connection getConnection(MigConfig migcfg) {
		// A cached connection is returned as is; its pending warnings are discarded without
		// logging because logFirst is false.
		Connection con = migcfg.getConnection();

		if (con != null) {
			return clearWarnings(con, false); // already connected
		}

		// The type must be non-null, and matching is exact and case-sensitive, so "jdbc" falls
		// into the unknown-type branch.
		String connectionType = migcfg.getConnectionType();
		if (connectionType.equals("JDBC")) {
			con = connectJDBC(migcfg);
			// Only a successful connection is cached, so a failed attempt is retried from scratch
			// on the next call.
			if (con != null) {
				migcfg.setConnection(con);
			}

			return clearWarnings(con, false);
		}


		DataSource ds = null;
		if (connectionType.equals("WebLogic")) {
			// The app server jar must be on the context class loader before connectWeblogic builds
			// its InitialContext, or the WebLogic factory class cannot be loaded.
			if (!ServerUtils.addJarToClassPath(migcfg.getAppServerLibFile())) {
				logger.l7dlog(Level.ERROR, "failedToSetupClassloaderForAppserver", null);
				ErrorContainer.getErrorContainer().addFatalError("Failed to setup classloader");
				return null;
			}
		
			ds = ServerUtils.connectWeblogic(
				migcfg.getAppServerHost(),
				migcfg.getAppServerPort(),
				migcfg.getAppServerJndiName(),
				migcfg.getConnectionUserName(),
				migcfg.getConnectionPassword()
			);

			// A null DataSource means the lookup failed; nothing is cached, and a later call
			// retries.
			if (ds == null) {
				logger.fatal("failedToObtainDatasource");
				return null;
			}

		} else {
			// Any type other than "JDBC" or "WebLogic" is treated as fatal and recorded in the
			// shared ErrorContainer.
			logger.fatal("appServerTypeUnknown");
			ErrorContainer.getErrorContainer().addFatalError("Failed to setup appserver");
			return null;
		}


		try {
			// A failure here leaves con null; the error is logged and recorded as fatal, and the
			// method returns null.
			con = ds.getConnection();

		} catch (Exception e) {
			logger.error(e, e);
			ErrorContainer.getErrorContainer().addFatalError(e.getMessage());
		}


		if (con != null) {
			migcfg.setConnection(con);
		}

		// Capture warnings, if any.
		return clearWarnings(con, false);
	}


	/**
	 * Closes the connection and sets the variable in MigConfig to null
	 */
	public static void closeConnection(MigConfig migcfg) {
		// Close the connection.
		Connection con = null;
		// A null configuration is ignored.
		if (migcfg == null) {
			return;
		}
		con = migcfg.getConnection();
		// The cache is cleared before closing, so even if close throws, the next getConnection
		// builds a new connection instead of reusing this one.
		migcfg.setConnection(null);

		try {
			// The isClosed check skips connections that are already closed.
			if (con != null && !con.isClosed()) {
				con.close();
			}
		} catch (Exception e) {
			logger.l7dlog(Level.ERROR, "log.sqlwarning", new Object[]{e.getMessage()}, e);
		}
	}


	/**
	 * Existence is judged by running a SELECT on the table: success means present, and any
	 * SQLException (missing table, missing privilege, bad name) means absent.
	 */
	public static boolean tableExists(Connection conn, String catalog, String schema, String tableName) throws SQLException {
		boolean exists = true;

		// NON PORTABLE WAY **********************
		String sql = "SELECT * FROM ";
		// The schema is prefixed only when it is non-empty and the table name does not already
		// start with it followed by a dot. For example, schema "APP" with table "T1" gives
		// "SELECT * FROM APP.T1", while table "APP.T1" is used unchanged. A schema that already
		// ends with "." gets no second dot. The catalog argument is not used.
		if ((schema != null) && (!schema.equals("")) && !tableName.startsWith(schema.endsWith(".") ? schema : schema + ".")) {
			sql += schema;
			if (!schema.endsWith(".")) {
				sql += '.';
			}
		}

		// Only the table name is trimmed, so " T1 " becomes "T1"; the schema is used as given.
		sql += tableName.trim();

		// run test query...if no error...the table exists w00t!
		try {
			logger.l7dlog(Level.DEBUG, "log.runningQuery", new Object[]{sql}, null);
			// runSimpleStatement uses execute and closes the statement, so no rows are fetched
			// from the probe.
			runSimpleStatement(conn, sql);
		} catch (SQLException e) {
			exists = false;
		}

		return exists;
	}


	public static void closeStatement(Statement st, ResultSet rs) {
		// Delegates with logFirst false, so warnings are cleared without being logged.
		closeStatement(st, rs, false);
	}


	/**
	 * The result set is closed before its statement. Each close has its own try, so a failure on
	 * the result set still lets the statement be closed. Null arguments are skipped, and SQL
	 * errors are ignored.
	 */
	public static void closeStatement(Statement st, ResultSet rs, boolean logFirst) {
		try {
			if (rs != null) {
				clearWarnings(rs, logFirst);
				// close the resultset - no need to commit since we haven't modified anything
				rs.close();
			}
		} catch (SQLException ignored) {
		}
		try {
			if (st != null) {
				clearWarnings(st, logFirst);
				st.close();
			}
		} catch (SQLException ignored) {
		}
	}


	/**
	 * A null connection is ignored; a failed rollback is logged only at DEBUG level and not
	 * rethrown.
	 */
	public static void rollbackTransaction(Connection con) {

		try {
			if (con != null) {
				con.rollback();
			}
		} catch (SQLException sqle) {
			logger.l7dlog(Level.DEBUG, "failedToRollbackTransaction", sqle);
		}
	}


	/**
	 * A null connection is ignored and failures are swallowed, so callers cannot tell whether the
	 * mode actually changed.
	 */
	public static void setAutoCommit(Connection con, boolean isAutoCommit) {
		try {
			if (con != null) {
				con.setAutoCommit(isAutoCommit);
			}
		} catch (SQLException sqle) {
		}
	}


	/**
	 * Creates the specified table in the specified catalog/schema.
	 * If the table already exists then the method returns true w/o doing anything.
	 * 
	 * 
	 * @param con -- the connection to use to create the table
	 * @param fqTableName -- the fully qualified table name
	 * @param schema -- the schema in which to create the table
	 * @param catalog -- the catalog in which to create the table
	 * @param columnDefs -- the column definitions, joined by commas
	 * @param primaryKeys -- the names of columns in columnDefs which make up the primary key. may be null
	 * @return  true if either the table was created successfully or it already existed
	 * false if something went boom
	 */
	public static boolean createTable(Connection con, String tableName, String fqTableName, String schema, String catalog, String[] columnDefs, String[] primaryKeys) {
		// Build the SQL statement.
		StringBuffer sqlsb = new StringBuffer();
		// columnDefs must hold at least one element; an empty array throws
		// ArrayIndexOutOfBoundsException here, before the try. For example, "APP.T1" with {"ID
		// INT", "NAME VARCHAR(10)"} builds "CREATE TABLE APP.T1 (ID INT, NAME VARCHAR(10))".
		sqlsb.append("CREATE TABLE ");
		sqlsb.append(fqTableName);
		sqlsb.append(" (");
		sqlsb.append(columnDefs[0]);
		for (int i = 1; i < columnDefs.length; i++) {
			sqlsb.append(", ");
			sqlsb.append(columnDefs[i]);
		}
		sqlsb.append(")");
		String sql = sqlsb.toString();

		boolean status = true;

		try {
			logger.l7dlog(Level.INFO, "creatingTable", new Object[]{fqTableName}, null);
			// Existence is checked with tableName and schema (tableExists does not use catalog),
			// while the DDL uses fqTableName; both must name the same table. An existing table
			// returns true, and its columns and key are not compared.
			boolean exists = tableExists(con, catalog, schema, tableName);
			if (exists) {
				// table already exists/created
				logger.l7dlog(Level.WARN, "tableAlreadyExists", new Object[]{fqTableName}, null);
			} else {
				logger.l7dlog(Level.DEBUG, "log.runningQuery", new Object[]{sql}, null);
				// runSimpleStatement either returns true or throws, so status becomes false only
				// through the catch below.
				status = runSimpleStatement(con, sql);

				// Create the Primary Key, if any.
				if (status && (primaryKeys != null) && (primaryKeys.length > 0)) {
					sqlsb = new StringBuffer();
					sqlsb.append("ALTER TABLE ");
					sqlsb.append(fqTableName);
					sqlsb.append(" ADD PRIMARY KEY (");
					sqlsb.append(primaryKeys[0]);
					for (int i = 1; i < primaryKeys.length; i++) {
						sqlsb.append(", ");
						sqlsb.append(primaryKeys[i]);
					}
					sqlsb.append(")");
					sql = sqlsb.toString();

					logger.l7dlog(Level.DEBUG, "log.runningQuery", new Object[]{sql}, null);
					status = runSimpleStatement(con, sql);
				}
			}
		} catch (SQLException sqle) {
			// Errors from the existence probe, the create or the key step all end here with status
			// false.
			logger.error(sqle);
			status = false;
		}

		return status;
	}


	/**
	 * Helper function, runs an SQL statement; errors are thrown as
	 * SQLException.
	 * 
	 * @param conn -- the JDBC connection to simpleQuery
	 * @param sql  -- the SQL statement to simpleQuery
	 * @return true if the sql statement was run succesfully with no errors
	 */
	public static boolean runSimpleStatement(Connection conn, String sql) throws SQLException {
		Statement st = null;

		try {
			// If createStatement throws, st stays null and the finally block has nothing to close.
			st = conn.createStatement();
			st.execute(sql);
		} finally {
			// Runs even when execute throws: the statement's warnings are logged and the statement
			// is closed, then the exception propagates to the caller.
			closeStatement(st, null, true);
		}
		return true;
	}


	public static boolean addWarningsToLog(SQLWarning warnings) {

		boolean warningsFound = false;
		// Walks the SQLWarning chain and logs each link; a null chain logs nothing and returns
		// false.
		for (SQLWarning warning = warnings; warning != null; warning = warning.getNextWarning()) {
			warningsFound = true;
			logger.l7dlog(Level.WARN, "log.sqlwarning", new Object[]{warning.getMessage()}, null);
		}

		return warningsFound;

	}


	/**
	 * Returns its argument so calls can be chained, as getConnection does. Unlike the Statement
	 * and Connection overloads, this one logs a failure to read or clear the warnings.
	 */
	public static ResultSet clearWarnings(ResultSet item, boolean logFirst) {
		if (item != null) {
			try {
				if (logFirst) {
					addWarningsToLog(item.getWarnings());
				}
				item.clearWarnings();
			} catch (SQLException sqle) {
				logger.l7dlog(Level.ERROR, "log.sqlwarning", new Object[]{sqle.getMessage()}, null);
			}
		}

		return item;
	}


	/**
	 * Failures reading or clearing warnings are ignored; a null statement is returned unchanged.
	 */
	public static Statement clearWarnings(Statement item, boolean logFirst) {
		if (item != null) {
			try {
				if (logFirst) {
					addWarningsToLog(item.getWarnings());
				}
				item.clearWarnings();
			} catch (SQLException sqle) {
			}
		}

		return item;
	}


	/**
	 * Same as the other overloads; getConnection passes false, so connection warnings are dropped
	 * without being logged.
	 */
	public static Connection clearWarnings(Connection item, boolean logFirst) {
		if (item != null) {
			try {
				if (logFirst) {
					addWarningsToLog(item.getWarnings());
				}
				item.clearWarnings();
			} catch (SQLException sqle) {
			}
		}

		return item;
	}

	/**
	 * Prints each value followed by a comma, including the last, so columns ID and NAME print
	 * "ID,NAME,". SQL NULL prints as "null". The cursor is left after the last row, and the result
	 * set is not closed here.
	 */
	public static void dumpResultSet(ResultSet rs, boolean showHeaders) {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();

			int rowCount = 0;

			// print header
			if (showHeaders) {
				// This only changes the local parameter and has no effect outside the method.
				showHeaders = false;
				for (int i = 1; i <= numCols; i++) {
					System.out.print(rsmd.getColumnName(i) + ",");
				}
				wl("");
			}

			// print rows
			while (rs.next()) {
				rowCount++;
				for (int i = 1; i <= numCols; i++) {
					System.out.print(rs.getString(i) + ",");
				}
				wl("");
			}
			wl("" + rowCount + " rows found.");
		} catch (Exception e) {
			logger.l7dlog(Level.ERROR, "log.sqlwarning", new Object[]{e.getMessage()}, e);
		}
	}


	/**
	 * The table name is concatenated into the query as given. The statement and result set are
	 * closed in finally whether or not the dump succeeded.
	 */
	public static void dumpTable(Connection con, String tableName) {
		wl("------------------------");
		wl("DUMP of table " + tableName);
		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement();
			rs = st.executeQuery("SELECT * FROM " + tableName);
			ServerUtils.dumpResultSet(rs, true);
		} catch (SQLException sqle) {
			logger.l7dlog(Level.ERROR, "log.sqlwarning", new Object[]{sqle.getMessage()}, sqle);
		} finally {
			closeStatement(st, rs);
		}
		wl("END OF DUMP-------------");
	}


	/**
	 * Writes to standard output, not to the logger.
	 */
	private static void wl(String s) {
		System.out.println(s);
	}


	private static void wl() {
		System.out.println("");
	}


	/**
	 * Failures in getCatalogs and in reading the schemas and table types are printed inline and
	 * the dump continues. A failure in the getSchemas call itself, or in any later property, jumps
	 * to the outer catch and ends the dump.
	 */
	public static void dumpDBMetaData(DatabaseMetaData dbmd) {
		java.sql.ResultSet rs = null;
		try {
			wl();
			wl();
			wl();
			wl();
			wl();

			wl("getCatalogs():");
			try {
				rs = dbmd.getCatalogs();
				while (rs.next()) {
					wl("  " + rs.getString("TABLE_CAT"));
				}
			} catch (SQLException sqle) {
				wl(sqle.getMessage());
			}
			// rs is still null if getCatalogs threw before returning.
			if (rs != null) {
				rs.close();
			}

			wl();
			rs = dbmd.getSchemas();
			wl("getSchemas():  (schema, catalog)");
			try {
				// Two columns mean the driver returns TABLE_CATALOG alongside TABLE_SCHEM (added
				// in JDBC 3.0); older drivers return only the schema column.
				if (rs.getMetaData().getColumnCount() == 2) {
					while (rs.next()) {
						String schema = rs.getString("TABLE_SCHEM");
						String catalog = rs.getString("TABLE_CATALOG");
						// A null catalog is printed as "(null)" so it can be told apart from an
						// empty name.
						if (catalog == null) {
							catalog = "(null)";
						}
						wl("  " + schema + "," + catalog);
					}
				} else {
					while (rs.next()) {
						String schema = rs.getString("TABLE_SCHEM");
						wl("  " + schema + ", (not supported)");
					}
				}
			} catch (SQLException sqle) {
				wl(sqle.getMessage());
			}
			rs.close();

			wl();
			wl("getTableTypes():");
			try {
				rs = dbmd.getTableTypes();
				while (rs.next()) {
					wl("  " + rs.getString("TABLE_TYPE"));
				}
			} catch (SQLException sqle) {
				wl(sqle.getMessage());
			}

			wl();
			wl("getNumericFunctions() =");
			wl("  " + dbmd.getNumericFunctions());

			wl();
			wl("getStringFunctions()");
			wl("  " + dbmd.getStringFunctions());

			wl();
			wl("getSystemFunctions()");
			wl("  " + dbmd.getSystemFunctions());

			wl();
			wl("getTimeDateFunctions()");
			wl("  " + dbmd.getTimeDateFunctions());


			wl();
			wl();
			wl("getCatalogSeparator() =                     '" + dbmd.getCatalogSeparator() + "'");
			wl("getDatabaseMajorVersion() =                 " + dbmd.getDatabaseMajorVersion());
			wl("getDatabaseMinorVersion() =                 " + dbmd.getDatabaseMinorVersion());
			wl("getDatabaseProductName() =                  " + dbmd.getDatabaseProductName());
			wl("getDatabaseProductVersion() =               " + dbmd.getDatabaseProductVersion());
			wl("getDriverMajorVersion() =                   " + dbmd.getDriverMajorVersion());
			wl("getDriverMinorVersion() =                   " + dbmd.getDriverMinorVersion());
			wl("getDriverName() =                           " + dbmd.getDriverName());
			wl("getDriverVersion() =                        " + dbmd.getDriverVersion());
			wl("getExtraNameCharacters() =                  " + dbmd.getExtraNameCharacters());
			wl("getIdentifierQuoteString() =                " + dbmd.getIdentifierQuoteString());
			wl("getJDBCMajorVersion() =                     " + dbmd.getJDBCMajorVersion());
			wl("getJDBCMinorVersion() =                     " + dbmd.getJDBCMinorVersion());
			wl("getMaxCatalogNameLength() =                 " + dbmd.getMaxCatalogNameLength());
			wl("getMaxCharLiteralLength() =                 " + dbmd.getMaxCharLiteralLength());
			wl("getMaxColumnNameLength() =                  " + dbmd.getMaxColumnNameLength());
			wl("getMaxColumnsInGroupBy() =                  " + dbmd.getMaxColumnsInGroupBy());
			wl("getMaxColumnsInOrderBy() =                  " + dbmd.getMaxColumnsInOrderBy());
			wl("getMaxColumnsInSelect() =                   " + dbmd.getMaxColumnsInSelect());
			wl("getMaxColumnsInSelect() =                   " + dbmd.getMaxColumnsInSelect());
			wl("getMaxColumnsInTable() =                    " + dbmd.getMaxColumnsInTable());
			wl("getMaxConnections() =                       " + dbmd.getMaxConnections());
			wl("getMaxRowSize() =                           " + dbmd.getMaxRowSize());
			wl("getMaxSchemaNameLength() =                  " + dbmd.getMaxSchemaNameLength());
			wl("getMaxStatementLength() =                   " + dbmd.getMaxStatementLength());
			wl("getMaxStatements() =                        " + dbmd.getMaxStatements());
			wl("getMaxTableNameLength() =                   " + dbmd.getMaxTableNameLength());
			wl("getMaxTablesInSelect() =                    " + dbmd.getMaxTablesInSelect());
			wl("getSearchStringEscape() =                   " + dbmd.getSearchStringEscape());
			wl("getSQLKeywords() =                          " + dbmd.getSQLKeywords());
			wl("getUserName() =                             " + dbmd.getUserName());
			wl("isCatalogAtStart() =                        " + dbmd.isCatalogAtStart());
			wl("isReadOnly() =                              " + dbmd.isReadOnly());
			wl("nullPlusNonNullIsNull() =                   " + dbmd.nullPlusNonNullIsNull());
			wl("storesLowerCaseIdentifiers() =              " + dbmd.storesLowerCaseIdentifiers());
			wl("storesLowerCaseQuotedIdentifiers() =        " + dbmd.storesLowerCaseQuotedIdentifiers());
			wl("storesMixedCaseIdentifiers() =              " + dbmd.storesMixedCaseIdentifiers());
			wl("storesMixedCaseQuotedIdentifiers() =        " + dbmd.storesMixedCaseQuotedIdentifiers());
			wl("storesUpperCaseIdentifiers() =              " + dbmd.storesUpperCaseIdentifiers());
			wl("storesUpperCaseQuotedIdentifiers() =        " + dbmd.storesUpperCaseQuotedIdentifiers());
			wl("supportsAlterTableWithAddColumn() =         " + dbmd.supportsAlterTableWithAddColumn());
			wl("supportsAlterTableWithDropColumn() =        " + dbmd.supportsAlterTableWithDropColumn());
			wl("supportsBatchUpdates() =                    " + dbmd.supportsBatchUpdates());
			wl("supportsCatalogsInDataManipulation() =      " + dbmd.supportsCatalogsInDataManipulation());
			wl("supportsCatalogsInTableDefinitions() =      " + dbmd.supportsCatalogsInTableDefinitions());
			wl("supportsColumnAliasing() =                  " + dbmd.supportsColumnAliasing());
			wl("supportsConvert() =                         " + dbmd.supportsConvert());
			wl("supportsCoreSQLGrammar() =                  " + dbmd.supportsCoreSQLGrammar());
			wl("supportsCorrelatedSubqueries()=             " + dbmd.supportsCorrelatedSubqueries());
			wl("supportsDataDefinitionAndDataManipulationTransactions() = " + dbmd.supportsDataDefinitionAndDataManipulationTransactions());
			wl("supportsDataManipulationTransactionsOnly() =" + dbmd.supportsDataManipulationTransactionsOnly());
			wl("supportsDifferentTableCorrelationNames() =  " + dbmd.supportsDifferentTableCorrelationNames());
			wl("supportsExpressionsInOrderBy()=             " + dbmd.supportsExpressionsInOrderBy());
			wl("supportsGetGeneratedKeys() =                " + dbmd.supportsGetGeneratedKeys());
			wl("supportsGroupBy() =                         " + dbmd.supportsGroupBy());
			wl("supportsGroupByBeyondSelect() =             " + dbmd.supportsGroupByBeyondSelect());
			wl("supportsGroupByUnrelated() =                " + dbmd.supportsGroupByUnrelated());
			wl("supportsIntegrityEnhancementFacility() =    " + dbmd.supportsIntegrityEnhancementFacility());
			wl("supportsMixedCaseIdentifiers() =            " + dbmd.supportsMixedCaseIdentifiers());
			wl("supportsMixedCaseQuotedIdentifiers() =      " + dbmd.supportsMixedCaseQuotedIdentifiers());
			wl("supportsMultipleOpenResults() =             " + dbmd.supportsMultipleOpenResults());
			wl("supportsMultipleResultSets() =              " + dbmd.supportsMultipleResultSets());
			wl("supportsNonNullableColumns() =              " + dbmd.supportsNonNullableColumns());
			wl("supportsOpenCursorsAcrossCommit() =         " + dbmd.supportsOpenCursorsAcrossCommit());
			wl("supportsOpenCursorsAcrossRollback() =       " + dbmd.supportsOpenCursorsAcrossRollback());
			wl("supportsOpenStatementsAcrossCommit() =      " + dbmd.supportsOpenStatementsAcrossCommit());
			wl("supportsOpenStatementsAcrossRollback()=     " + dbmd.supportsOpenStatementsAcrossRollback());
			wl("supportsOrderByUnrelated() =                " + dbmd.supportsOrderByUnrelated());
			wl("supportsOuterJoins() =                      " + dbmd.supportsOuterJoins());
			wl("supportsPositionedDelete() =                " + dbmd.supportsPositionedDelete());
			wl("supportsPositionedUpdate() =                " + dbmd.supportsPositionedUpdate());
			wl("supportsSavepoints() =                      " + dbmd.supportsSavepoints());
			wl("supportsSchemasInDataManipulation() =       " + dbmd.supportsSchemasInDataManipulation());
			wl("supportsSchemasInTableDefinitions() =       " + dbmd.supportsSchemasInTableDefinitions());
			wl("supportsSelectForUpdate() =                 " + dbmd.supportsSelectForUpdate());
			wl("supportsStatementPooling() =                " + dbmd.supportsStatementPooling());
			wl("supportsSubqueriesInComparisons() =         " + dbmd.supportsSubqueriesInComparisons());
			wl("supportsSubqueriesInExists() =              " + dbmd.supportsSubqueriesInExists());
			wl("supportsSubqueriesInIns() =                 " + dbmd.supportsSubqueriesInIns());
			wl("supportsSubqueriesInQuantifieds() =         " + dbmd.supportsSubqueriesInQuantifieds());
			wl("supportsTableCorrelationNames() =           " + dbmd.supportsTableCorrelationNames());
			wl("supportsTransactions() =                    " + dbmd.supportsTransactions());
			wl("supportsUnion() =                           " + dbmd.supportsUnion());
			wl("supportsUnionAll() =                        " + dbmd.supportsUnionAll());
			wl("usesLocalFilePerTable() =                   " + dbmd.usesLocalFilePerTable());
			wl("usesLocalFiles() =                          " + dbmd.usesLocalFiles());


			wl();
		} catch (Exception e) {
			wl("Failed!! error = " + e.getMessage());
			logger.l7dlog(Level.ERROR, "log.sqlwarning", new Object[]{e.getMessage()}, e);
		}
	}



	/**
	 * Runs the query and returns its result set, or null if the query fails.
	 */
	public static ResultSet getResultSet(String sql, Connection conn) {
		// The statement is not closed here, because closing it would also close the returned
		// result set. Callers can reach it through ResultSet.getStatement and pass both to
		// closeStatement. A failed query logs the error and returns null.
		Statement st = null;
		try {
			st = conn.createStatement();
			return st.executeQuery(sql);
		} catch (SQLException e) {
			logger.error(e, e);
			return null;
		}

	}
}
