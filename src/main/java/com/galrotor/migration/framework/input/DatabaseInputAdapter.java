package com.galrotor.migration.framework.input;

import com.galrotor.migration.framework.canonical.Database;
import com.galrotor.migration.framework.canonical.DatabaseMeta;
import com.galrotor.migration.framework.canonical.Table;
import com.galrotor.migration.framework.canonical.TableMeta;
import com.galrotor.migration.framework.exception.MigrationException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads data from a database
 */
public class DatabaseInputAdapter extends InputAdapter
{
	private static Logger logger = Logger.getLogger(DatabaseInputAdapter.class.getName());

	// JDBC connection parameters.  These are instance variables set in the ctor.
	private final String driver;
    private final String url;
    private final List tableNames;
    private final Properties props=new Properties();

	/**
	 * Flag values passed as onlyMetaData to the read and readTable methods.
	 */
	public static boolean ONLY_META_DATA = true;
	public static boolean ALL_DATA = false;

    /**
     * Constructor.
	 * @param name the name of this database input adapter
	 * @param driver the JDBC driver
	 * @param url specifies the URL to the database
	 * @param username database user with which to log in
	 * @param password user's password
	 * @param tableNames the tables to read
     */
    public DatabaseInputAdapter(String name, 
                                String driver, 
                                String url,
                                String username,
                                String password,
                                String[] tableNames)
    {
        super(name);
        this.driver = driver;
        this.url = url;
        // Copied into a new list so later changes to the caller's array do not affect which tables
        // are read.
        this.tableNames = new ArrayList(Arrays.asList(tableNames));
        props.setProperty("user", username);
        props.setProperty("password", password);
    }

    /**
     * Constructor, to be used when no tables are listed explicitly.
     */
    public DatabaseInputAdapter(String name, 
                                String driver, 
                                String url,
                                String username,
                                String password
                                )
    {
        super(name);
        this.driver = driver;
        this.url = url;
        // With no table names, read() returns a database holding only its meta data and no tables.
        this.tableNames = Collections.EMPTY_LIST;
        props.setProperty("user", username);
        props.setProperty("password", password);
    }

	/**
	 * This reads the information for a single table, if needed
	 * @param con
	 * @param database
	 * @param tableName
	 * @throws MigrationException
	 */
	private void readTable(Connection con, 
							 Database database, 
							 String tableName, 
							 boolean onlyMetaData)
		throws MigrationException
	{		
		Statement query = null;
		ResultSet result = null;
		TableMeta tableMeta = null;

		try 
		{
			query = con.createStatement();
			// The query is needed even when only meta data is wanted, because the table definition
			// comes from the result set's meta data.
			result = query.executeQuery("SELECT * FROM " + tableName);
			tableMeta = new TableMeta(tableName, result.getMetaData());
			// The definition is always registered; row data is added only when onlyMetaData is
			// false.
			database.addTableDefinition(tableName, tableMeta);
			// The Table is built from the open result set, so it must be created before the
			// finally block closes that result.
			if (!onlyMetaData)
				database.addTable(tableName, new Table(result, tableMeta));
		} 
		catch (SQLException se) 
		{
			throw new MigrationException (
				"Error reading table data for table + " 
				+ tableName 
				+ ". Error was: " + se.getMessage(), se);
		}
		finally
		{
			try
			{
				if (result != null)
				{
					result.close();
					result = null;
				}
				if (query != null)
				{
					query.close();
					query = null;
				}
			}
			catch (SQLException se)
			{
				throw new MigrationException (
					"Could not close the database query. Error was: " 
					+ se.getMessage(), se);
			}
		}
	}

	/**
	 * Read the physical table from the database
	 * @param database
	 * @param tableName
	 * @throws MigrationException 
	 */
	public void readTable(Database database, 
						 String tableName) 
		throws MigrationException
	{
		// Reads rows as well as meta data, over a connection of its own that is closed before
		// returning.
		readTable(database, tableName, ALL_DATA);
	}

	/**
	 * Read the physical table from the database, optionally only its meta data
	 * @param database
	 * @param tableName
	 * @throws MigrationException 
	 */
	public void readTable(Database database, 
						 String tableName, 
						 boolean onlyMetaData) 
		throws MigrationException
	{
		Connection con = null;

		try 
		{
			logger.debug("Attempting to connect to database at: " + url);
			con = DriverManager.getConnection(url, props);
			readTable(con, database, tableName, onlyMetaData);
		} 
		catch (SQLException se) 
		{
			throw new MigrationException(se.getMessage(), se);
		} 
		finally 
		{
			if (con != null)
			{
				try 
				{
					con.close();
				} 
				catch (SQLException se) 
				{
					throw new MigrationException("Error closing the database connection. Error is " + se.getMessage(), se);
				}
			}
		}
	}

	/**
	 * Builds a model of this database.
	 * @return a representation of the this database.
	 */
	public Database read() throws MigrationException 
	{
		return read(ALL_DATA);
	}

	/**
	 * Builds a model of this database.
	 * @return a representation of the this database.
	 */
	public Database read(boolean onlyMetaData) throws MigrationException 
	{
		logger.info("Reading DB " + url);

		Connection con = null;
		Database database = null;

		try 
		{
			// Loading the driver class lets DriverManager find a driver for the URL; any failure
			// here stops the read before a connection is tried.
			Class.forName(driver).newInstance();
		} 
        catch (Exception e)
        {
            throw new MigrationException(
                "Could not load Database driver. Make sure correct driver is in classpath", e);
		}
		try 
		{
			logger.info("Attempting to connect to database at: " + url);
			con = DriverManager.getConnection(url, props);

			DatabaseMeta databaseMeta = null;
			DatabaseMetaData dbMetaData = null;
			ResultSet result = null;
			
			try 
			{
				dbMetaData = con.getMetaData();
				databaseMeta = new DatabaseMeta(dbMetaData);
				database = new Database(name, databaseMeta, this);

				// At this point, we have the table names.  We should verify
				// that the tables we want to read are present.
				logger.debug("Looking for tables ...");
				Iterator iter = tableNames.iterator();
				while (iter.hasNext())
				{
					String tableName = (String)iter.next();
					// The table name is upper-cased before the lookup, so the names passed in are
					// matched without regard to case.
					if (!databaseMeta.hasTable(tableName.toUpperCase()))
					{
						// A single missing table fails the whole read before any table data is
						// fetched.
						throw new MigrationException(
							"Necessary table " + tableName
							+ " not in target database " + url);
					}
				}
				logger.info("Target database contains all of the necessary tables");
			} 
			catch (SQLException se) 
			{
				throw new MigrationException (
					"Error reading table names for database + " 
					+ url 
					+ ". Error was: " + se.getMessage(), se);
			}
			finally
			{
				try
				{
					if (result != null)
					{
						result.close();
						result = null;
					}
				}
				catch (SQLException se)
				{
					throw new MigrationException (
						"Could not close the database query. Error was: " 
						+ se.getMessage(), se);
				}
			}

			// now continue with reading each table
			Iterator iter = tableNames.iterator();
			while (iter.hasNext())
			{
				readTable(con, database, (String)iter.next(), onlyMetaData);
			}
		} 
		catch (SQLException se) 
		{
			throw new MigrationException(se.getMessage(), se);
		} 
		finally 
		{
			if (con != null)
			{
				try 
				{
					con.close();
				} 
				catch (SQLException se) 
				{
					throw new MigrationException("Error closing the database connection. Error is " + se.getMessage(), se);
				}
			}
		}

		return database;
	}
}
