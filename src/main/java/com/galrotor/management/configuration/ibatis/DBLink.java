package com.galrotor.management.configuration.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.DBInterface;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;
import com.galrotor.management.exceptions.DbAccessException;

import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DBLink implements DBInterface {
	private static Logger logger = Logger.getLogger( DBLink.class);


	public static final String JDBC_CONNECTION_URL = "JDBC.ConnectionURL";
	private static final String MY_MAPS = "com/galrotor/management/configuration/ibatis/maps/ConfigurationSQLMaps.xml";
	public static final String JDBC_DRIVER = "JDBC.Driver";
	public static final String JDBC_USERNAME = "JDBC.Username";
	public static final String JDBC_PASSWORD = "JDBC.Password";
	public static final String SQL_DIALECT = "SQL.dialect";
	public static final String POOL_MAXIMUM_ACTIVE_CONNECTIONS = "Pool.MaximumActiveConnections";

	/**
	 * A single static lock, so concurrent connect calls on any DBLink instance are serialized.
	 */
	private static Integer lock = new Integer( 0);
	
	/**
	 * Per-thread flag, so the first connect on each thread still enters the synchronized block
	 * even after sqlMap is built.
	 */
	private ThreadLocal <Boolean> check = new ThreadLocal <Boolean>();

	private SqlMapClient sqlMap = null;

	/**
	 * One flag per instance, shared by every thread that uses it; startTransaction does nothing
	 * while it is set.
	 */
	private boolean transFlag = false;

	// the properties used to build the SqlMapClient
	private Properties currentProperties = null;

	/** Provide to ensure that we don't forget to end a transaction.
	 * 
	 */
	@Override
	protected void finalize() {
		// Runs on garbage collection so an open transaction is still ended; errors are ignored
		// because nothing can report them here.
		if ( transFlag) {
			try {
				sqlMap.endTransaction();
			} catch( SQLException se) {
			}
		}
	}


	/** Default constructor.
	 * 
	 */
    public DBLink() {
		sqlMap = null;
		transFlag = false;
	}

	/**
	 * Template of the keys connect expects; the blank values must be filled in before use, and the
	 * pool defaults to one connection.
	 */
	public Properties getPropertiesTemplate() {
		Properties props = new Properties();
		props.put( JDBC_DRIVER, "");
		props.put( JDBC_CONNECTION_URL, "");
		props.put( JDBC_USERNAME, "");
		props.put( JDBC_PASSWORD, "");
		props.put( POOL_MAXIMUM_ACTIVE_CONNECTIONS, "1");
		return props;
	}

	/**
	 * Returns true once this thread has connected. If another thread built sqlMap first, it
	 * returns false and the given properties are not applied.
	 */
	public boolean connect( Properties properties) throws DbAccessException {
		logger.trace( "Entering connect(" + properties + ")...");
		// Reference comparison works because only Boolean.TRUE is ever stored.
		if ( check.get() != Boolean.TRUE ) {
			synchronized( lock) {
				if ( sqlMap == null) {
					transFlag = false;
					try {
						Reader reader = Resources.getResourceAsReader( MY_MAPS );

						sqlMap = SqlMapClientBuilder.buildSqlMapClient( reader, properties);			
						
						if ( sqlMap == null)
							throw new NullPointerException( "buildSqlMapClient");
					} catch( Exception x) {
						// Any setup failure, including the null check above, surfaces as one
						// ibatisSetup exception that names the map resource.
						throw DbAccessException.ibatisSetup( MY_MAPS, x);
					}
					// Recorded only after a successful build, so getCurrentProperties reflects the
					// properties actually in use.
					currentProperties = properties;
					check.set( Boolean.TRUE );
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/** Start a transaction.
	 * commitTransaction or rollbackTransaction MUST be called
	 * just as would be the case in direct JDBC.
	 * @throws DbAccessException if a SQL error occurs, whether thrown by JDBC
	 * or by the driver layer
	 */
	public void startTransaction() throws DbAccessException {
		logger.trace( "Entering startTransaction()...");
		// Calling this again while a transaction is open has no effect, so transactions do not
		// nest.
		if ( !transFlag) {
			try {
				sqlMap.startTransaction();
				transFlag = true;
			} catch( SQLException se) {
				throw DbAccessException.sql( "startTransaction", se);
			}
		}
	}

	/** Commit a transaction.
	 * This method MUST be called to commit the transaction.
	 * @return false if no transaction was started
	 * @throws DbAccessException if a SQL error occurs, whether thrown by JDBC
	 * or by the driver layer
	 */
	public boolean commitTransaction() throws DbAccessException {
		logger.trace( "Entering commitTransaction()...");
		if ( !transFlag) return false;
		try {
			sqlMap.commitTransaction();
			transFlag = false;
			return true;
		} catch( SQLException se) {
			throw DbAccessException.sql( "commitTransaction", se);
		} finally {
			// End is always called, even after a failed commit, so the connection is released; its
			// own errors are suppressed so the commit error is the one seen.
			transFlag = false;
			try {
				sqlMap.endTransaction();
			} catch( SQLException se) {	
			}
		}
	}

	/** Abort a transaction.
	 * This method MUST be called to abort the transaction.
	 * @return false if no transaction was started
	 * @throws DbAccessException if a SQL error occurs, whether thrown by JDBC
	 * or by the driver layer
	 */
	public boolean rollbackTransaction() throws DbAccessException {
		logger.trace( "Entering rollbackTransaction()...");
		if ( !transFlag) return false;
		try {
			// Ending an uncommitted transaction is what rolls it back here.
			sqlMap.endTransaction();
			// If end fails the flag stays set, so a later call retries, and finalize tries again.
			transFlag = false;
			return true;
		} catch( SQLException se) {
			throw DbAccessException.sql( "rollbackTransaction", se);
		}
	}

	/**
	 Load a specific ConfigurationElement whose element_id == id.
	 @param id the ID to load
	 @returns the ConfigurationElement corresponding to the given ID
     @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
     * or by the driver layer
	 @exception ConfigurationElementException if no such element
     */
	public ConfigurationElement load( Integer id) throws AMSCheckedException, ConfigurationElementException {
		logger.trace( "Entering load(" + id + ")...");
		List <ConfigurationElement> result = load( Collections.singletonList( id));

		// An unknown id becomes a notFound exception instead of an empty result.
		if (result.size()==0) throw ConfigurationElementException.notFound( "ID", id.toString());

		return result.get( 0);
	}
	
	/**
	 Load all occurrences of ConfigurationElements with the given name.
	 @param name the name of interest
	 @returns the a list of matching elements, all not otherwise related to each other
     @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
     * or by the driver layer
	 */
	public List <ConfigurationElement> load( String name) throws AMSCheckedException {
		logger.trace( "Entering load(" + name + ")...");
		List <ConfigurationElement> result = null;
		try {
			result = sqlMap.queryForList( "getElementByName", name);				
		} catch( SQLException se) {
			StringBuilder stackMessage = new StringBuilder();
			Throwable cause = se.getCause();
			if (cause != null) {
				stackMessage.append("CAUSE: " + cause.toString() + "\n" + cause.getMessage() + "\n");
				for (StackTraceElement elem : Arrays.asList(cause.getStackTrace())) {
					stackMessage.append(elem + "\n");
				}
			}
			stackMessage.append("-----------------\n" + se.getMessage() + "\n");
			for (StackTraceElement elem : Arrays.asList(se.getStackTrace())) {
				stackMessage.append(elem + "\n");
			}
			logger.error("SQLException: cannot load [" + name + "] element from datatbase!\n" +
					"Solution:\t1. Make sure that the database is properly initialized (using configTool");
			throw DbAccessException.sql( "getElementByName", se);
		}
		// A null query result becomes the immutable empty list; the copy loop below then does
		// nothing on it.
		if ( result == null)
			result = Collections.EMPTY_LIST;

		// can't return references to the same objects twice.
		for( int scan = 0; scan < result.size(); scan++)
			result.set( scan, result.get( scan).copyElement());
		
		return result;
	}
	
	
	
	/**
	Load a set of ConfigurationElement objects from the local database.
	@param ids aIdList containing the IDs to load
	@returns a List of the ConfigurationElement objects corresponding ids with elements that match
    @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
    * or by the driver layer
	*/
	public List<ConfigurationElement> load( List <Integer> ids) throws AMSCheckedException {
		logger.trace( "Entering load(" + ids + ")...");
		List <ConfigurationElement> result = null;
		try {
			// The id list is wrapped in IdList, which serves as the parameter object for the map
			// statement.
			result = sqlMap.queryForList( "getElementsByIds", new IdList( ids));
		} catch( SQLException se) {
			throw DbAccessException.sql( "getElementsByIds", se);
		}
		if ( result == null)
			result = Collections.EMPTY_LIST;
		else for( int scan = 0; scan < result.size(); scan++)	// can't return references to the same objects twice.
			result.set( scan, result.get( scan).copyElement());
		return result;
	}


	/**
	Add a new ConfigurationElement object to the local database.
	@param record the ConfigurationElement to insert into the database
    @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
    * or by the driver layer
	*/
	public void insert( ConfigurationElement record) throws AMSCheckedException {
		logger.trace( "Entering insert(" + record + ")...");
		try {
			sqlMap.insert( "addElement", record);
			// The element whose parent is in the nested set takes its place there as the parent's
			// last child, as ConfigurationDaoImpl.addConfigurationElement places it, together with
			// the descendants already stored (the configuration master writes the children first,
			// the installer's configuration tool the parents); a suite starts thread 1 at 1.
			if ( record.getParent_id() == null) {
				placeInNestedSet( record.getId(), 1L, 1L);
			} else {
				Map <String, Object> parent = (Map <String, Object>) sqlMap.queryForObject( "getNestedSetBounds", record.getParent_id());
				if ( parent != null && parent.get( "NS_THREAD") != null) {
					shiftNestedSet( parent.get( "NS_THREAD"), parent.get( "NS_RIGHT"),
							2L * (Integer) sqlMap.queryForObject( "countSubtree", record.getId()));
					placeInNestedSet( record.getId(), (Long) parent.get( "NS_THREAD"), (Long) parent.get( "NS_RIGHT"));
				}
			}
		} catch( SQLException se) {
			throw DbAccessException.sql( "addElement " + record.getId(), se);
		}
		return;
	}

	/** Numbers the element and its stored descendants depth first from left; answers its right bound. */
	private long placeInNestedSet( Integer id, Long thread, Long left) throws SQLException {
		long right = left + 1;
		for ( ConfigurationElement child : (List <ConfigurationElement>) sqlMap.queryForList( "getChildElements", id))
			right = placeInNestedSet( child.getId(), thread, right) + 1;
		Map <String, Object> bounds = new HashMap <String, Object>();
		bounds.put( "id", id);
		bounds.put( "thread", thread);
		bounds.put( "left", left);
		bounds.put( "right", right);
		sqlMap.update( "setNestedSetBounds", bounds);
		return right;
	}

	/** Moves the bounds at or after position in the thread by offset, as NestedSetOperation.shift does. */
	private void shiftNestedSet( Object thread, Object position, long offset) throws SQLException {
		Map <String, Object> shift = new HashMap <String, Object>();
		shift.put( "thread", thread);
		shift.put( "position", position);
		shift.put( "offset", offset);
		sqlMap.update( "shiftNestedSet", shift);
	}


	/** Update an element with new values.
	 * @param record the ConfigurationElement to update
    @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
    * or by the driver layer
	 */
	public void update( ConfigurationElement record) throws AMSCheckedException {
		logger.trace( "Entering update(" + record + ")...");
		try {
			sqlMap.update( "updateElement", record);
		} catch( SQLException se) {
			throw DbAccessException.sql( "updateElement " + record.getId(), se);
		}
		return;
	}




	/**
	 Delete a set of ConfigurationElements from the local database as they exist in the ids List.
	 @param ids the list to delete from the local database
     @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
     * or by the driver layer
	 */
	public void delete( List <Integer> ids ) throws AMSCheckedException {
		logger.trace( "Entering delete(" + ids + ")...");
		try {
			// one by one, the children before their parent: each closes the gap it leaves in the nested set
			for ( Integer id : ids) {
				Map <String, Object> bounds = (Map <String, Object>) sqlMap.queryForObject( "getNestedSetBounds", id);
				sqlMap.delete( "deleteElements", new IdList( Collections.singletonList( id)));
				if ( bounds != null && bounds.get( "NS_THREAD") != null)
					shiftNestedSet( bounds.get( "NS_THREAD"), bounds.get( "NS_RIGHT"),
							(Long) bounds.get( "NS_LEFT") - (Long) bounds.get( "NS_RIGHT") - 1);
			}
		} catch( SQLException se) {
			throw DbAccessException.sql( "deleteElements", se);
		}
		return;

	}

	/**
	Load all the child ConfigurationElements for id.
	@param id the ID of interest
	@returns the list of direct children for id
	@exception DbAccessException if a SQL error occurs, whether thrown by JDBC
	* or by the driver layer
	@exception ConfigurationElementException
	*/
	public List <ConfigurationElement> children( Integer id) throws AMSCheckedException, ConfigurationElementException {
		List <ConfigurationElement> result = null;
		try {
			result = sqlMap.queryForList( "getChildElements", id);				
		} catch( SQLException se) {
			throw DbAccessException.sql( "getChildElements", se);
		}
		// Unlike the other loads, an empty result here is a new mutable list.
		if ( result == null)
			result = new ArrayList <ConfigurationElement> ( 0);
		else
			for( int scan = 0; scan < result.size(); scan++)
				result.set( scan, result.get( scan).copyElement());
		return result;
	}

	/**
	 * Get the current largest element ID from the database.
     @exception DbAccessException if a SQL error occurs, whether thrown by JDBC
     * or by the driver layer
	 */
	public int highestID() throws AMSCheckedException {
		logger.trace( "Entering highestID()...");
		Integer result = null;
		try {
			result = (Integer)sqlMap.queryForObject( "getHighestId", null);
		} catch( SQLException se) {
			throw DbAccessException.sql( "getHighestId", se);
		}
		// An empty table yields null, reported as 0, so the first new ID can be 1.
		return result == null ? 0 : result.intValue();
	}


	/**
	 * Load all default values for this property.
	 */
	public void load( Property element) throws AMSCheckedException {
		logger.trace( "Entering load(" + element + ")...");

		List <ConfigurationValue> result = null;
		IdList inputs = new IdList();
		// Only default values are read: the default environment and the default user.
		inputs.setEnvId( ConfigMaster.DEFAULT_ENV_ID);
		inputs.setUserId( ConfigMaster.DEFAULT_USER_ID);
		inputs.getIds().add( element.getId());

		try {
			result = sqlMap.queryForList( "getValuesForProperties", inputs);
		} catch( SQLException se) {
			throw DbAccessException.sql( "getValuesForProperties", se);
		}
		if ( result == null)
			result = Collections.EMPTY_LIST;

		// The values are added to the element itself, so calling this twice adds them twice for
		// properties that keep a list.
		for( int scan = 0; scan < result.size(); scan++)
			element.addChildValue( result.get( scan));
		return;
	}

	/** Return a reference to the properties used by the last successful connect.
	 * @return the current Properties object
	 */
	public Properties getCurrentProperties() {
		logger.trace( "Entering getCurrentProperties()...");
		return currentProperties;
	}
	
	public Collection <ConfigurationValue> getValues( Integer envID, Long userID) throws AMSCheckedException {
		try {
			return sqlMap.queryForList( "getValuesForUser", new PreferenceSelector( envID, userID));
		} catch( SQLException se) {
			throw DbAccessException.sql( "getValuesForUser", se);
		}
	}
	
	public Collection <ConfigurationValue> getValues( Long userID) throws AMSCheckedException {
		return getValues( ConfigMaster.DEFAULT_ENV_ID, userID);
	}
	
	/** Insert a new ConfigurationValue into the database.
	 * 
	 * @param value the object to insert
	 */
	public void insert( ConfigurationValue value) throws AMSCheckedException {
		String what = "addValue (";
		try {
			sqlMap.insert( "addValue", value);
		} catch( SQLException se) {
			// The parent id and order are added to the message only on failure, e.g. "addValue
			// (12,0)".
			what += value.getParent_id();
			what += ',';
			what += value.getParent_order();
			what += ')';
			throw DbAccessException.sql( what, se);
		}
		return;
	}
	
	/** Change the fields of a given ConfigurationValue row.
	 * 
	 * @param value the new value to update
	 */
	public void update( ConfigurationValue value) throws AMSCheckedException  {
		logger.trace( "Entering update(" + value + ")...");
		String what = "updateValue (";
		try {
			sqlMap.update( "updateValue", value);
		} catch( SQLException se) {
			what += value.getParent_id();
			what += ',';
			what += value.getParent_order();
			what += ')';
			throw DbAccessException.sql( what, se);
		}
		return;
	}
	
	/**
	 * Calls the same statement as deleteAllValues, which deletes values for every environment and
	 * user, while its error message names deleteValuesForProperties.
	 */
	public void deleteValues( List <Integer> ids) throws AMSCheckedException {
		logger.trace( "Entering deleteValues(" + ids + ")...");
		IdList idList = new IdList( ids);
		try {
			sqlMap.delete( "deleteAllValuesForProperties", idList);
		} catch( SQLException se) {
			throw DbAccessException.sql( "deleteValuesForProperties", se);
		}
		return;
	}

	public void deleteValues( List <Integer> ids, Integer envId, Long userId) throws AMSCheckedException {
		IdList idList = new IdList( ids);
		try {
			idList.setEnvId( envId);
			idList.setUserId( userId);
			sqlMap.delete( "deleteValuesForProperties", idList);
		} catch( SQLException se) {
			throw DbAccessException.sql( "deleteValuesForProperties", se);
		}
	}
	
	public void deleteAllValues( List <Integer> ids) throws AMSCheckedException {
		IdList idList = new IdList( ids);
		try {
			sqlMap.delete( "deleteAllValuesForProperties", idList);
		} catch( SQLException se) {
			throw DbAccessException.sql( "deleteAllValuesForProperties", se);
		}
	}
	
	/**
	 * Identifies a connection by URL and user name, both compared without regard to case.
	 */
	private static class Key {
		private final String connectionURL;
		private final String user;
		public Key(String connectionURL, String user) {
			super();
			this.connectionURL = connectionURL;
			this.user = user;
		}

		@Override
		public boolean equals(Object obj) {
			if ( obj == this) return true;

			if ( obj instanceof Key) {
				Key other = (Key) obj;
				return connectionURL.equalsIgnoreCase( other.connectionURL) && user.equalsIgnoreCase( other.user);
			}

			return false;
		}

		@Override
		public int hashCode() {
			// Uses case-sensitive hashes while equals ignores case, so keys that differ only in
			// case can hash differently.
			return connectionURL.hashCode() ^ user.hashCode();
		}
		
	}


	public Object getKey(Properties props) {
		// A missing URL or user property gives a null field, and equals or hashCode then throws
		// NullPointerException.
		return new Key( props.getProperty( JDBC_CONNECTION_URL), props.getProperty( JDBC_USERNAME));
	}

	
}
