/*
 * Stores and reads the data-filtering model through named iBATIS statements loaded from one SQL
 * map resource: namespaces, data objects, principal assignments, configurations, filters with
 * their field constraints, logical fields, tables, audiences and audience-table links. A caller
 * must run connect first, which builds the SqlMapClient, and may then bracket calls with
 * startTransaction and commitTransaction or rollbackTransaction; the transFlag field records
 * whether a transaction is open, for those wrappers and for finalize. Each data method builds a
 * parameter object or a HashMap keyed by FieldNames constants, runs the matching QueryNames
 * statement, and wraps any SQLException in a DbAccessException naming that statement. New
 * namespaces, filters, logical fields, tables and audiences get their ids from a SequenceDao just
 * before the insert. Lookups over more than MAX_IN_CLAUSE_SIZE values are split into several
 * queries whose results are concatenated.
 */
package com.galrotor.management.server.datafiltering.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceNameException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceTableException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedDataTableNameException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldIdException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedLogicalFieldNameException;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceField;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.IdToValues;
import com.galrotor.management.common.datafiltering.objectmodel.IdentifiedValue;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.NamedValue;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.common.objectsecurity.objectmodel.DataObject;
import com.galrotor.management.common.objectsecurity.objectmodel.Namespace;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.SequenceDao;
import com.galrotor.management.security.dao.SequenceKey;

import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Datafiltering persistor.
 * Wrapper for persistence layer that uses iBATIS maps.  Manages the setup and transaction for iBATIS
 */
public class DataFilteringDao {

	private static final Logger logger 		= Logger.getLogger(DataFilteringDao.class);
    /**
     * Classpath resource that connect reads to build the SqlMapClient; every statement id in
     * QueryNames has to be defined in it, or the call that uses that id fails when it runs.
     */
    private static final String MY_MAPS     = "com/galrotor/management/server/datafiltering/ibatis/maps/DataFilteringSQLMaps.xml";

    /**
     * Largest number of values sent in one IN list; longer lookups are cut into slices of this
     * size, e.g. 450 ids become [0,200), [200,400) and [400,450), and the results are appended in
     * slice order.
     */
    public static final int MAX_IN_CLAUSE_SIZE = 200;

    /**
     * Static, so every instance shares it; connect overwrites it with the local host name, and the
     * initial value is what DbAccessException.noHost receives if that lookup fails.
     */
    private static String hostName = "localhost";

    /**
     * Monitor for connect. It is static and autoboxed from 0, so every instance locks the same
     * object and SqlMapClient builds across all instances run one at a time.
     */
    private static Integer lock = 0;

    /**
     * Per-instance, per-thread marker that holds Boolean.TRUE once this thread has built sqlMap
     * through connect; later connect calls from the same thread return true without locking.
     */
    private ThreadLocal check = new ThreadLocal();

    /**
     * Runs when the collector reclaims the instance; if startTransaction was never followed by a
     * commit or rollback, it ends the transaction here, which in iBATIS discards uncommitted work,
     * and a failure is only logged.
     */
    protected void finalize()
     {
         if ( transFlag )
         {
             try
             {
                 sqlMap.endTransaction();
             }
             catch (SQLException e)
             {
             	logger.error("SQLException while ending the transaction. Cause: " + e.getMessage(),e);
             }
         }
     }

    /**
     * Client built by connect and null until then, so every statement method below depends on a
     * successful connect on this instance.
     */
    private SqlMapClient sqlMap = null;

    /**
     * True from a successful startTransaction until the next commit or rollback; it is a plain
     * instance field, so every thread using this instance sees the same value.
     */
    private boolean transFlag = false;

    /**
     * QueryNames -- For simplifying references to iBATIS map constants.
     */
    private static class QueryNames
    {
        /**
         * Statement ids looked up in the SQL map file; each constant here must match an id there
         * exactly.
         */
        public static final String QUERY_DATACONFIGURATION_BYID          = "queryDataConfigurationById";
        public static final String QUERY_DATACONFIGURATION_BYNAME        = "queryDataConfigurationByName";
        public static final String QUERY_DATACONFIGURATION_ALL           = "queryAllDataConfigurations";
        public static final String QUERY_ALL_DATATABLES                  = "queryAllDataTables";
        public static final String QUERY_DATATABLE_BY_ID                 = "queryDataTableById";
        public static final String QUERY_DATATABLE_BY_NAME               = "queryDataTableByName";
        public static final String QUERY_DATATABLE_FIELDS                = "queryDataTableFields";
        public static final String QUERY_AUDIENCETABLENAMECONFIGID       = "queryAudienceTableNameConfigId" ;
        public static final String QUERY_AUDIENCE_BY_ID                  = "queryAudienceById";
        public static final String QUERY_AUDIENCE_BY_NAME                = "queryAudienceByName";
        public static final String QUERY_AUDIENCE_FIELDS                 = "queryAudienceFields";
        public static final String QUERY_AUDIENCETABLE_CONFIGID_BY_ID    = "queryAudienceTableConfigIdById";
        public static final String QUERY_AUDIENCETABLE_CONFIGID_BY_NAME  = "queryAudienceTableConfigIdByName";
        public static final String REMOVE_AUDIENCETABLE_CONFIGID         = "removeAudienceTableConfigId" ;

        public static final String QUERY_LOGICALFIELDS                   = "queryLogicalFields";
        public static final String QUERY_LOGICALFIELDS_BY_ID             = "queryLogicalFieldsById";
        public static final String QUERY_LOGICALFIELDS_BY_NAME           = "queryLogicalFieldsByName";

        public static final String QUERY_DATAFILTERSFORUSER              = "queryDataFiltersForUser";
        public static final String QUERY_DATAFILTERS_FOR_CONFIG          = "queryDataFiltersForConfiguration";
        public static final String QUERY_LIST_OF_FILTERED_ENTITIES		 = "queryListOfFilteredEntities";
        public static final String QUERY_COLUMNNAMES_FOR_CUSTOMER_TABLE	 = "queryColumnNamesForCustomerTable";
        public static final String QUERY_FIELD_CONSTRAINTS_TABLE         = "queryFieldConstraintsTable";

        public static final String QUERY_DATAFILTERSBYID                 = "queryDataFiltersById";
        public static final String QUERY_DATAFILTERS_BY_CONSTRAINTHASH   = "queryDataFiltersByConstraintHash";
        public static final String QUERY_DATAFILTERIDS                   = "queryDataFilterIds";
        public static final String QUERY_REFERENCEDFIELDIDS              = "queryReferencedFieldIds";
        public static final String QUERY_REFERENCEDFIELDVALUES           = "queryReferencedFieldValues";

        public static final String ADD_NAMESPACE          = "addNamespace";
        public static final String REMOVE_NAMESPACE       = "removeNamespace";
        public static final String ADD_DATAOBJECT         = "addDataObject";
        public static final String REMOVE_DATAOBJECT      = "removeDataObject";
        public static final String ADD_ASSIGNMENT         = "addAssignment";
        public static final String REMOVE_ASSSIGNMENT     = "removeAssignment";

        public static final String REMOVE_DATAOBJECT_ASSSIGNMENTS = "removeDataObjectAssignments";

        public static final String QUERY_ASSIGNMENTSFORCONFIGURATION = "queryAssignmentsForConfiguration";
        public static final String QUERY_ASSIGNMENTS                 = "queryAssignments";
        public static final String QUERY_ISASSIGNED                  = "isAssigned";

        public static final String ADD_LOGICALFIELD                 = "addLogicalField";
        public static final String REMOVE_LOGICALFIELD              = "removeLogicalField";
        public static final String ADD_DATACONFIGURATION            = "addDataConfiguration";
        public static final String REMOVE_DATACONFIGURATION         = "removeDataConfiguration";
        public static final String ADD_FILTER                       = "addFilter";
        public static final String REMOVE_DATAFILTER                = "removeDataFilter";

        public static final String ADD_FIELDCONSTRAINT                      = "addFieldConstraint";
        public static final String REMOVE_DATAFILTER_FIELD_CONSTRAINTS      = "removeDataFilterFieldConstraints";

        public static final String ADD_DATATABLE                            = "addDataTable";
        public static final String REMOVE_DATATABLE                         = "removeDataTable";

        public static final String ADD_TABLEFIELD                           = "addTableField";
        public static final String REMOVE_TABLE_FIELDS                      = "removeTableFields";

        public static final String ADD_AUDIENCE                             = "addAudience";
        public static final String REMOVE_AUDIENCE                          = "removeAudience";

        public static final String ADD_AUDIENCEFIELD                        = "addAudienceField";
        public static final String REMOVE_AUDIENCE_FIELDS                   = "removeAudienceFields";

        public static final String ADD_AUDIENCETABLE_CONFIGID               = "addAudienceTableConfigId";

    }

    /**
     * FieldNames -- For simplifying references to iBATIS map parameter constants.
     */
    private static class FieldNames
    {
        /**
         * Keys of the HashMap parameters; the mapped statements read values by these exact
         * strings, so each has to match a parameter name used in the map file.
         */
        public static final String AUDIENCE_ID		=   "audience_id";
        public static final String AUDIENCE_NAME	=   "audience_name";
        public static final String NAMESPACE_ID   =   "namespace_id";
    	public static final String CONFIG_ID      =   "config_id";
    	public static final String CONFIG_NAME    =   "config_name";
    	public static final String DATAOBJECT_ID  =   "dataobject_id";
    	public static final String DATAOBJECT_TAG =   "dataobject_tag";
        public static final String EXPRESSION     =   "expression";
        public static final String FIELD_ORDER    =   "field_order";
        public static final String FILTER_ID      =   "filter_id";
        public static final String CONSTRAINT_HASH = "constraint_hash";
        public static final String LOGICAL_FIELD_ID =   "logical_field_id";
        public static final String LOGICAL_NAME   =   "logical_name";
        public static final String PHYSICAL_NAME  =   "physical_name";
        public static final String PRINCIPAL_ID   =   "principal_id";
        public static final String PRINCIPAL_TYPE =   "principal_type";
        public static final String TABLE_ID	      =   "table_id";
        public static final String TABLE_NAME	  =   "table_name";
        public static final String TYPE           =   "type";
        /**
         * The value stored under this key is a list of NamedValue constraints, not a scalar, so
         * the map iterates it.
         */
        public static final String CONSTRAINT_NAME_VALUE_PAIRS = "constraintNameValuePairs";
        /**
         * The value stored under this key is a list of filter ids that the by-id statement turns
         * into an IN list.
         */
        public static final String DATAFILTER_IDS =  "dataFilterIds";
    }

    /**
     * Filled lazily by getSequenceDao on first use.
     */
    private SequenceDao sequenceDao = null;

    protected SequenceDao getSequenceDao()
    {
        // Returns the cached SequenceDao and asks DaoFactory only when none is held yet.
        if ( sequenceDao == null )
        {
            sequenceDao = DaoFactory.getSequenceDao();
        }

        return sequenceDao;
    }

    protected long getNextKey(SequenceKey key)
    {
        // Draws the next id for the table and column named by the key; the add methods call this
        // before the insert so the new row carries that id.
        return getSequenceDao().getNextKey(key);
    }

    /**
     * Each key pairs a table with its id column; these five are the only id sources used by the
     * add methods.
     */
    public static final SequenceKey NAMESPACE_SEQUENCE_KEY		  = new SequenceKey("ols_namespace",      "namespace_id");
    public static final SequenceKey LOGICALFIELD_SEQUENCE_KEY     = new SequenceKey("df_logical_field",   "logical_field_id");
    public static final SequenceKey DATATABLE_SEQUENCE_KEY        = new SequenceKey("df_table",           "table_id");
    public static final SequenceKey AUDIENCE_SEQUENCE_KEY         = new SequenceKey("df_audience",        "audience_id");
    public static final SequenceKey DATAFILTER_SEQUENCE_KEY       = new SequenceKey("df_filter",          "filter_id");

    /**
     * Instantiate a new DataFilteringDao
     * This method sets the class Attributes: sqlMap, transFlag
     */
    public DataFilteringDao()
    {
        // No connection is made here; connect has to succeed before any statement method is
        // called.
        sqlMap = null;
        transFlag = false;
    }

    /**
     * Connect to Data Filtering database.
     * @throws AMSCheckedException
     */
	public boolean connect() throws AMSCheckedException
	{
	  // Stays false when another thread on this instance already built sqlMap, since that branch
	  // neither builds nor marks this thread.
	  boolean retVal = false;

	  // Make sure we're not already connected.
	  if ( check.get() != Boolean.TRUE )
	  {

	      // The lock is taken only on a thread's first call; inside it the client is built only if
	      // sqlMap is still null, so a second thread on the same instance skips the build and
	      // returns false.
	      synchronized (lock)
	      {
	          if ( sqlMap == null )
	          {
	          		  // A fresh client starts with no transaction open.
	          		  transFlag = false;

	          		  try {
	          			// The host name is resolved before the map is built; if the lookup fails,
	          			// connect throws a noHost error and leaves sqlMap null.
	          			hostName = InetAddress.getLocalHost().getHostName();
	          		  } catch(UnknownHostException oops) {
                      throw DbAccessException.noHost(hostName,oops);
	          		  }

			          try
			          {
				            // Reads the map XML from the classpath and builds the client from it.
				            Reader reader = Resources.getResourceAsReader(MY_MAPS);
				            sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
				            // A null client is turned into an exception so that it reaches the
				            // same catch as any other build failure.
				            if ( sqlMap == null )
                            throw new NullPointerException("buildSqlMapClient");
			          }
		            catch (Exception oops)
		            {
                    // Every build failure, checked or not, becomes an ibatisSetup
                    // DbAccessException naming the map resource.
                    throw DbAccessException.ibatisSetup(MY_MAPS,oops);
		            }
			          // Marks only the current thread; other threads on this instance still go
			          // through the lock on their first call.
			          check.set(Boolean.TRUE);
			          retVal = true;
	          }
	      }

	  } else {
		  
	      // This thread connected earlier, so nothing is rebuilt.
	      retVal = true;
	  }

	  return retVal;
	}

    /**
     * Wrapper for SqlMapClient.startTransaction()
     * @throws DbAccessException
     */
    public void startTransaction() throws DbAccessException
    {
      // When a transaction is already open the call does nothing, so nested start calls join the
      // outer transaction and the first commit or rollback ends it for all of them.
      if(	transFlag ) {
    	  
      } else {
    	  
		  try {
			  // Without this call iBATIS runs each statement in its own automatic transaction.
			  sqlMap.startTransaction();
			  transFlag = true;
		  } catch (SQLException oops) {
              throw DbAccessException.sql("startTransaction", oops);
		  }
      }

    }

    /**
     * Wrapper for SqlMapClient.commitTransaction()
     * @return Boolean -- true if successful, otherwise false.
     * @throws DbAccessException
     */
    public boolean commitTransaction() throws DbAccessException
    {
      // Stays false when no transaction was open; the method then does nothing.
      boolean retVal = false;

      if(	transFlag ) {
          
		  try {
			  
			  sqlMap.commitTransaction();
			  transFlag = false;
			  // True only when the commit itself succeeded.
			  retVal = true;
			  
		  } catch (SQLException oops) {
              throw DbAccessException.sql("commitTransaction", oops);
              
		  } finally {
			  
			  // Cleared and ended in finally whether the commit worked or threw, so the flag never
			  // stays set after a commit attempt; an endTransaction failure is only logged so that
			  // it cannot replace the commit result or its exception.
			  transFlag = false;
			  try {
				  sqlMap.endTransaction();
			  }  catch (SQLException oops) {
				  logger.error("Exception while closing the transaction...Cause: " + oops.getMessage(), oops);
			  }
		  }

      } 
      
      return retVal;
    }

    /**
     * Wrapper for SqlMapClient.endTransaction() (Rollback)
     * @return Boolean -- true if successful, otherwise false.
     * @throws DbAccessException
     */
    public boolean rollbackTransaction() throws DbAccessException
    {
      // Stays false when no transaction was open, and then nothing is sent to the database.
      boolean retVal = false;

      if(	transFlag ) {

		  try {

			  // Ending without a commit makes iBATIS roll back the open transaction.
			  sqlMap.endTransaction();
              // Reached only when endTransaction succeeds; if it throws, the flag stays true and
              // the wrapped exception is rethrown.
              transFlag = false;
			  retVal = true;
			  
		  } catch (SQLException oops) {
              throw DbAccessException.sql("rollbackTransaction", oops);
		  }

      }
      
      return retVal;
    }


    /**
     * addNamespace
     * @param ns Namespace descriptor
     * @throws DbAccessException
     */
    public long addNamespace( Namespace ns ) throws DbAccessException, DatamodelException
    {
    	// Remains 0 only if the method throws, so a caller never sees 0 returned.
    	long nextId = 0;
    	
    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding Namespace: '" + ns.getName() + "' (" + ns.getId() + ")" );
    	}

        try
        {
            // The id already on the passed Namespace is replaced by a fresh sequence value before
            // the insert, so the debug line above shows the old id while the return value and ns
            // carry the stored one.
            nextId = getNextKey(NAMESPACE_SEQUENCE_KEY);
            ns.setId(nextId);
            sqlMap.insert(QueryNames.ADD_NAMESPACE, ns);

        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_NAMESPACE, ex);
        }
        return nextId;
    }

    /**
     * removeNamespace
     * @param namespaceId long Namespace id
     * @throws DbAccessException
     */
    public void removeNamespace ( long namespaceId ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing namespace(namespaceId) = (" + namespaceId + ")");
    	}

		try
		{
		    // The id is passed as a bare Long, so the mapped statement takes it as its single
		    // parameter.
		    sqlMap.delete(QueryNames.REMOVE_NAMESPACE, new Long(namespaceId) );
		}
		catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_NAMESPACE, ex);
		}
    }

    /**
     * addDataObject
     * @param dataObject DataObject descriptor
     * @throws DbAccessException
     */
    public void addDataObject( DataObject dataObject ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding DataObject: '" + dataObject.getId() + "' to namespace '" + dataObject.getNamespaceId() + "'");
    	}


        try
        {
            // Unlike namespaces, the data object keeps the id the caller set; no sequence value is
            // drawn.
            sqlMap.insert(QueryNames.ADD_DATAOBJECT, dataObject);
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_DATAOBJECT, ex);
        }
    }

    /**
     * removeDataObject
     * @param namespaceId long Namespace id
     * @param dataObjectId long DataObject id
     * @throws DbAccessException
     */
    public void removeDataObject ( long namespaceId, long dataObjectId ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing dataobject (namespaceId, dataObjectId) = (" +
    				namespaceId + ", " + dataObjectId + ")");
    		
    	}

		try
		{
			// Namespace id and data object id together pick the row, so an equal data object id in
			// another namespace is left alone.
			HashMap params = new HashMap();
		    params.put(FieldNames.NAMESPACE_ID, new Long(namespaceId));
		    params.put(FieldNames.DATAOBJECT_ID, new Long(dataObjectId));
		    sqlMap.delete(QueryNames.REMOVE_DATAOBJECT, params);
		}
		catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_DATAOBJECT, ex);
		}
    }


    /**
     * addAssignment
     * @param assignment Assignment descriptor
     * @return false if the assignment already exists, otherwise true
     * @throws DbAccessException
     */
    public boolean addAssignment( Assignment assignment ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding Assignment (configId, dataobject_id, principal_id, principal_type) = (" +
    					 assignment.getNamespaceId() + ", " + assignment.getDataObjectId() + ", " +
    					 assignment.getPrincipalId() + ", " + assignment.getPrincipalType() +")");
    	}


        try
        {
        		// An identical assignment already present makes the method return false with no
        		// insert; the check and the insert are two separate statements.
        		if (isAssigned(assignment))
        			return false;

            sqlMap.insert(QueryNames.ADD_ASSIGNMENT, assignment);

        } catch (SQLException ex) {
        		throw DbAccessException.sql(QueryNames.ADD_ASSIGNMENT, ex);
        	}

        // True means the insert statement ran without an SQLException.
        return true;
    }



    /**
     * getAssignmentsForConfiguration
     * @param dataConfigurationId
     * @return
     * @throws DbAccessException
     */
    public ArrayList getAssignmentsForConfiguration(Long dataConfigurationId) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Getting Assigments for configuration id '" + dataConfigurationId + "'");
    	}

    	try
        {
    		// The configuration id goes in as config_id exactly as given, including null.
    		HashMap params = new HashMap();
		    params.put(FieldNames.CONFIG_ID, dataConfigurationId );

            return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_ASSIGNMENTSFORCONFIGURATION, params);
         }
         catch (SQLException ex) {
         	throw DbAccessException.sql(QueryNames.QUERY_ASSIGNMENTSFORCONFIGURATION, ex);
        }
    }

    /**
     * isAssigned
     * @param assignment
     * @throws DbAccessException
     */
    public boolean isAssigned( Assignment assignment ) throws DbAccessException
    {
    		// Filled from the count statement below.
    		Integer result = null;

        if(logger.isDebugEnabled()) {
            logger.debug("Checking for assignment (namespaceId, dataObjectId, principalId, principalType) = (" +
                    assignment.getNamespaceId() + ", " + assignment.getDataObjectId() + ", " +
                    assignment.getPrincipalId() + ", " + assignment.getPrincipalType() +")");
        }

        try
        {
            // All four parts of the assignment are sent as Long values under the same keys used by
            // removeAssignment.
            HashMap params = new HashMap();
            params.put(FieldNames.NAMESPACE_ID,  new Long(assignment.getNamespaceId()));
            params.put(FieldNames.DATAOBJECT_ID, new Long(assignment.getDataObjectId()));
            params.put(FieldNames.PRINCIPAL_ID,  new Long(assignment.getPrincipalId()));
            params.put(FieldNames.PRINCIPAL_TYPE,  new Long(assignment.getPrincipalType()));

            // The statement yields an Integer count of rows matching all four values.
            result = (Integer)sqlMap.queryForObject(QueryNames.QUERY_ISASSIGNED, params);
        }
        catch (SQLException ex) {
            throw DbAccessException.sql(QueryNames.QUERY_ISASSIGNED, ex);
        }

    		// Any count above zero means the exact assignment exists.
    		return (result.intValue() != 0);
    }



    /**
     * removeDataObjectAssignments
     * @param namespaceId long Namespace id
     * @param dataObjectId long DataObject id
     * @throws DbAccessException
     */
    public void removeDataObjectAssignments ( long namespaceId, long dataObjectId  ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing assignments to dataobject (namespaceId, dataObjectId) = (" +
    					 namespaceId + ", " + dataObjectId + ")");
    	}

		try {
			// Removes every assignment of this data object in this namespace, whichever principal
			// holds it.
			HashMap params = new HashMap();
		    params.put(FieldNames.NAMESPACE_ID, new Long(namespaceId));
		    params.put(FieldNames.DATAOBJECT_ID, new Long(dataObjectId));
		    sqlMap.delete(QueryNames.REMOVE_DATAOBJECT_ASSSIGNMENTS, params);

		} catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_DATAOBJECT_ASSSIGNMENTS, ex);
		}
    }

    /**
     * removeAssignment
     * @param assignment Assignment descriptor
     * @throws DbAccessException
     */
    public void removeAssignment ( Assignment assignment ) throws DbAccessException
    {
    		if(logger.isDebugEnabled()) {
    		    logger.debug("Removing assignment (namespaceId, dataObjectId, principalId, principalType) = (" +
                         assignment.getNamespaceId() + ", " + assignment.getDataObjectId() + ", " +
                         assignment.getPrincipalId() + ", " + assignment.getPrincipalType() + ")");
    	  }

    		try {
    		  // A row is deleted only if all four values match; removeDataObjectAssignments, by
    		  // contrast, keys on namespace and data object alone.
    		  HashMap params = new HashMap();
            params.put(FieldNames.NAMESPACE_ID, new Long(assignment.getNamespaceId()));
            params.put(FieldNames.DATAOBJECT_ID, new Long(assignment.getDataObjectId()));
            params.put(FieldNames.PRINCIPAL_ID, new Long(assignment.getPrincipalId()));
            params.put(FieldNames.PRINCIPAL_TYPE, new Long(assignment.getPrincipalType()));
            sqlMap.delete(QueryNames.REMOVE_ASSSIGNMENT, params);
    		}
    		catch (SQLException ex) {
    			throw DbAccessException.sql(QueryNames.REMOVE_ASSSIGNMENT, ex);
			}
    }



    /**
     * addDataConfiguration
     * @param dataConfiguration DataConfiguration descriptor
     * @throws DbAccessException
     */
    public void addDataConfiguration( DataConfiguration dataConfiguration ) throws DbAccessException, DatamodelException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Adding DataConfiguration: '" + dataConfiguration.getName() + "' (" + dataConfiguration.getId() + ")" );
        }


        try
        {
            // Inserts the configuration with the id it already carries; configurations have no
            // sequence key.
            sqlMap.insert(QueryNames.ADD_DATACONFIGURATION, dataConfiguration);
        }
        catch (SQLException ex)
        {
            throw DbAccessException.sql(QueryNames.ADD_DATACONFIGURATION, ex);
        }
    }



    /**
     * getDataConfigurations
     * @throws DbAccessException
     */
    public ArrayList getDataConfigurations() throws DbAccessException
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("In method getDataConfigurations()...");
        } 
        
        try
        {
            // A null parameter: the statement takes none and returns every configuration.
            return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATACONFIGURATION_ALL, null);
        }
        catch (SQLException ex)
        {
            throw DbAccessException.sql(QueryNames.QUERY_DATACONFIGURATION_ALL, ex);
        }
    }

    /**
     * getDataConfigurationById
     * @param id long Provided id
     * @throws DbAccessException
     */
    public DataConfiguration getDataConfigurationById(long id) throws DbAccessException
    {
    	  if(logger.isDebugEnabled()) {
    	  	  logger.debug("In method getDataConfigurationById(" + id + ")...");
    	  }

        try
        {
            // queryForObject yields null when no row matches, and that null is returned as it is,
            // unlike the table and audience lookups, which throw.
            return (DataConfiguration)sqlMap.queryForObject(QueryNames.QUERY_DATACONFIGURATION_BYID, new Long(id) );
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.QUERY_DATACONFIGURATION_BYID, ex);
    	  }
    }

    /**
     * getDataConfigurationByName
     * @param name String Provided name
     * @throws DbAccessException
     */
    public DataConfiguration getDataConfigurationByName(String name) throws DbAccessException
    {
        if(logger.isDebugEnabled()) {
            logger.debug("In method getDataConfigurationByName(" + name + ")...");
        }

        try
        {
            // Null when no configuration has this name.
            return (DataConfiguration)sqlMap.queryForObject(QueryNames.QUERY_DATACONFIGURATION_BYNAME, name );
        }
        catch (SQLException ex) {
            throw DbAccessException.sql(QueryNames.QUERY_DATACONFIGURATION_BYNAME, ex);
        }
    }
    


    /**
     * updateDataConfiguration
     * @param dataConfiguration DataConfiguration descriptor
     */
    public void updateDataConfiguration( DataConfiguration dataConfiguration ) {
    	
    	// TODO: How does this need to be wired in?
    	
    }

    /**
     * removeDataConfiguration
     * @param dataConfigurationId long DataConfiguration id
     * @throws DbAccessException
     */
    public void removeDataConfiguration ( long dataConfigurationId ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing configuration(configurationId) = (" + dataConfigurationId + ")");
    	}

		try {
		    // Deletes by configuration id alone.
		    sqlMap.delete(QueryNames.REMOVE_DATACONFIGURATION, new Long(dataConfigurationId) );
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.REMOVE_DATACONFIGURATION, ex);
        }
    }


    /**
     * addDataFilter
     * @param filter DataFilter descriptor
     * @throws DbAccessException
     */
    public Long addDataFilter( DataFilter filter ) throws DbAccessException, DatamodelException
    {
    	// Stays 0 only when the method throws.
    	long nextId = 0;
    	
    	if(logger.isDebugEnabled())
    	{
    		logger.debug("Adding Filter (filter_id, config_id) = (" + filter.getId() + ", " + filter.getConfigId() + ")");
    	}

      // A filter with a null or empty constraint list is rejected with DF_EMPTY_FILTER_DEF before
      // a sequence value is drawn or anything is written.
      if ((  filter.getFieldConstraints() == null ) ||
         (filter.getFieldConstraints().size() == 0))
      		throw new DatamodelException(AMSExceptionEnum.DF_EMPTY_FILTER_DEF);

		try {
			
			// The new id is set on the filter before the insert; this method issues only the
			// ADD_FILTER statement, and constraint rows go in through addFieldConstraint.
			nextId = getNextKey(DATAFILTER_SEQUENCE_KEY);
			filter.setId(nextId);
      		sqlMap.insert(QueryNames.ADD_FILTER, filter);
      		
		} catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.ADD_FILTER, ex);
        }
		
        // The same id as now held by filter, boxed for the caller.
        return new Long(nextId);
    }


    /**
     * addFieldConstraint
     * @param fieldConstraint FieldConstraint descriptor
     * @throws DbAccessException
     */
    public void addFieldConstraint( FieldConstraint fieldConstraint ) throws DbAccessException
    {
    	if(logger.isDebugEnabled())
    	{
    		logger.debug("Adding FieldConstraint (filter_id, logical_field_id, expression) = (" +
    				     fieldConstraint.getFilterId() + ", " + fieldConstraint.getLogicalFieldId() + ", " +
					         fieldConstraint.getExpression() +")");
    	}


      try
      {
      		// Inserts one constraint row as given; its filter id, logical field id and expression
      		// come from the object.
      		sqlMap.insert(QueryNames.ADD_FIELDCONSTRAINT, fieldConstraint);
      } catch (SQLException ex) {
      		throw DbAccessException.sql(QueryNames.ADD_FIELDCONSTRAINT, ex);
        }
    }


    /**
     * getDataFiltersForUser
     * @param dataConfigurationId
     * @param userId
     * @return
     * @throws DbAccessException
     */
    public ArrayList getDataFiltersForUser(Long dataConfigurationId, Long userId) throws DbAccessException
    {
    	  if(logger.isDebugEnabled()) {
    		  logger.debug("Getting Data Filters for userId '" + userId + "' in configuration '" + dataConfigurationId + "'");
    	  }


      	try
        {
    		// Configuration id and user id are sent as config_id and principal_id, both as given,
    		// nulls included.
    		HashMap params = new HashMap();
		      params.put(FieldNames.CONFIG_ID, dataConfigurationId );
    		  params.put(FieldNames.PRINCIPAL_ID, userId );

      	  return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATAFILTERSFORUSER, params);
         }
         catch (SQLException ex) {
         	throw DbAccessException.sql(QueryNames.QUERY_DATAFILTERSFORUSER, ex);
        }
    }

    /**
     * getDataFiltersForConfiguration
     * @param dataConfigurationId
     * @return
     * @throws DbAccessException
     */
    public ArrayList getDataFiltersForConfiguration(Long dataConfigurationId) throws DbAccessException
    {
    		if(logger.isDebugEnabled()) {
            logger.debug("Getting Data Filters for configuration id '" + dataConfigurationId + "'");
    		}


      	try
      	{
      		// Only config_id is sent, so the statement returns the filters of the whole
      		// configuration.
      		HashMap params = new HashMap();
      		params.put(FieldNames.CONFIG_ID, dataConfigurationId );

      		return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATAFILTERS_FOR_CONFIG, params);

         }
         catch (SQLException ex) {
         	throw DbAccessException.sql(QueryNames.QUERY_DATAFILTERS_FOR_CONFIG, ex);
            }
    }


    /**
     * removeDataFilterFieldConstraints
     * @param dataFilterId long Filter id
     * @throws DbAccessException
     */
    public void removeDataFilterFieldConstraints ( long dataFilterId ) throws DbAccessException
    {
    	  if(logger.isDebugEnabled())
    	  {
    		logger.debug("Removing datafilter field constraints'" + dataFilterId + "'");
    	  }


		try
        {
			// Deletes every constraint of one filter, keyed by filter id alone.
			sqlMap.delete(QueryNames.REMOVE_DATAFILTER_FIELD_CONSTRAINTS, new Long(dataFilterId));
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.REMOVE_DATAFILTER_FIELD_CONSTRAINTS, ex);
        }
    }

    /**
     * removeDataFilter
     * @param dataConfigurationId long DataConfiguration id
     * @param dataFilterId long DataFilter id
     * @throws DbAccessException
     */
    public void removeDataFilter ( long dataConfigurationId, long dataFilterId ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing dataobject (namespaceId, dataObjectId) = (" +
    				dataConfigurationId + ", " + dataFilterId + ")");
    	}

		try
        {
		    HashMap params = new HashMap();
		    // A filter row is matched on both configuration id and filter id.
		    params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
		    params.put(FieldNames.FILTER_ID, new Long(dataFilterId));

		    sqlMap.delete(QueryNames.REMOVE_DATAFILTER, params);
		}
		catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_DATAFILTER, ex);
		}
    }


    /**
     * queryDataFilters
     * @param dataConfigurationId
     * @param query list of NamedValue constraints
     * @return
     * @throws DbAccessException
     */
    public ArrayList queryDataFilters(long dataConfigurationId, ArrayList query) throws DbAccessException
    {
    	if(logger.isDebugEnabled())
    	{
    		String msg = "Querying data filters for configuration id '" + dataConfigurationId + "'\n";

    		// Builds one indented name = 'value' line per constraint for the debug message; each
    		// list element is cast to NamedValue here.
    		for ( int i = 0; i < query.size(); i++ ) {
    			NamedValue namedValue = (NamedValue)query.get(i);

    			msg += "\t" + namedValue.getName() + " = '" + namedValue.getValue() + "'\n";

    		}

    		logger.debug(msg);
    	}

      String queryName;
      // Stays null only if the first query throws, in which case the method has already left.
      ArrayList dataFilterIds = null;
      queryName = QueryNames.QUERY_DATAFILTERIDS;

      // First phase: the configuration id and the whole NamedValue list go to one statement that
      // returns the ids of matching filters.
      try
      {
    	  queryName = QueryNames.QUERY_DATAFILTERIDS;

    	  HashMap params = new HashMap();
    	  params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
    	  params.put(FieldNames.CONSTRAINT_NAME_VALUE_PAIRS, query);
  		  dataFilterIds = (ArrayList)sqlMap.queryForList(queryName, params);

  		  // Logged without a debug-level check, so this message is built on every call.
  		  logger.debug("found " + dataFilterIds.size() + " filters");


      } catch (SQLException ex) {
    	  throw DbAccessException.sql(queryName, ex);
      }

      // Collects filters in the sliced path; the single-query path replaces it.
      ArrayList dataFilters = new ArrayList();

      try
      {

    	  // Second phase: the ids are turned into full filters in one call when there are at most
    	  // MAX_IN_CLAUSE_SIZE of them, otherwise in slices.
    	  if(dataFilterIds.size()> MAX_IN_CLAUSE_SIZE)
    	  {
    		int size = dataFilterIds.size();

    		// Runs size/200 + 1 times; for 450 ids, index 0 to 2 gives slices [0,200), [200,400)
    		// and [400,450), with end clamped to the list size on the last slice.
    		for(int index=0;index<=(size/MAX_IN_CLAUSE_SIZE);index++)
    		{
    			HashMap params = new HashMap();
    			params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
    			int start = index*MAX_IN_CLAUSE_SIZE;
        		int end  = start + MAX_IN_CLAUSE_SIZE > dataFilterIds.size()?
        				dataFilterIds.size() : start + MAX_IN_CLAUSE_SIZE;
              logger.debug("start  "+ start+" end "+ end);
        		// subList is a view over dataFilterIds, handed to the statement without copying.
        		params.put(FieldNames.DATAFILTER_IDS, dataFilterIds.subList(start,end));


        		// A null slice result is skipped; the others are appended in slice order.
        		ArrayList result = ( ArrayList )sqlMap.queryForList(QueryNames.QUERY_DATAFILTERSBYID, params);
        		if( result != null) {
        			dataFilters.addAll(result);
        		}

        	}

    	  }
    	  else
    	  {
          HashMap params = new HashMap();
          params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
          params.put(FieldNames.DATAFILTER_IDS, dataFilterIds);
          // In the single-call path the returned list replaces the empty one built above.
          dataFilters = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATAFILTERSBYID, params);

    	  }
           return dataFilters;
      }
      catch (SQLException ex) {
          logger.error("Exception is in queryDataFilters:  " + ex);
    	  throw DbAccessException.sql(queryName, ex);
      }

    }


    /**
     * getDataFiltersByConstraintHash
     * @param dataConfigurationId
     * @param constraintHash
     * @return
     * @throws DbAccessException
     */
    public ArrayList getDataFiltersByConstraintHash(long dataConfigurationId, int constraintHash) throws DbAccessException
    {
    	if(logger.isDebugEnabled())
    	{
    		String msg = "Querying data filters for (configurationId, hashcode) '" + dataConfigurationId + ", " + constraintHash + "'\n";

    		logger.debug(msg);
    	}

      // Null here only until the query returns.
      ArrayList dataFilters = null;

      try
      {
  		HashMap params = new HashMap();
  		params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
  		// The int hash is autoboxed to Integer; only filters of this configuration whose stored
  		// hash equals it come back.
  		params.put(FieldNames.CONSTRAINT_HASH, constraintHash);
        dataFilters = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATAFILTERS_BY_CONSTRAINTHASH, params);
      }
      catch (SQLException ex) {
    	throw DbAccessException.sql(QueryNames.QUERY_DATAFILTERS_BY_CONSTRAINTHASH, ex);
      }

      // A null result becomes an empty list, so callers can iterate without a null check.
      if ( dataFilters == null )
      	dataFilters = new ArrayList();

      return dataFilters;
    }



    /**
     * queryAssignments
     * @param dataConfigurationId
     * @param query list of NamedValue constraints
     * @return
     * @throws DbAccessException
     */
    public ArrayList queryAssignments(long dataConfigurationId, ArrayList query) throws DbAccessException
    {
    	if(logger.isDebugEnabled())
    	{
    		String msg = "Querying filters for configuration id '" + dataConfigurationId + "'\n";

    		for ( int i = 0; i < query.size(); i++ ) {
    			NamedValue namedValue = (NamedValue)query.get(i);

    			msg += "\t" + namedValue.getName() + " = '" + namedValue.getValue() + "'\n";

    		}

    		logger.debug(msg);
    	}

      String queryName;

      // Null here only until the query returns.
      ArrayList assignments = null;
      queryName = QueryNames.QUERY_ASSIGNMENTS;

      try
      {
    	  queryName = QueryNames.QUERY_ASSIGNMENTS;

    	  // Same parameter shape as the first phase of queryDataFilters, but this statement
    	  // returns assignments.
    	  HashMap params = new HashMap();
    	  params.put(FieldNames.CONFIG_ID, new Long(dataConfigurationId));
    	  params.put(FieldNames.CONSTRAINT_NAME_VALUE_PAIRS, query);
  		  assignments = (ArrayList)sqlMap.queryForList(queryName, params);
         }
      catch (SQLException ex) {
    	  throw DbAccessException.sql(queryName, ex);
      }

      // A null result becomes an empty list, as in getDataFiltersByConstraintHash.
      if (assignments == null )
          assignments = new ArrayList();

      return assignments;
    }
 

    /**
     * getReferencedFields
     * @param dataConfigurationId
     * @return
     * @throws DbAccessException
     */
    public ArrayList getReferencedFields(long dataConfigurationId) throws DbAccessException
    {
    	if(logger.isDebugEnabled())
    	{
    		logger.debug("Querying data referenced fields for configuration id '" + dataConfigurationId + "'");
    	}

      try
      {
        // Takes the bare configuration id and returns the rows of the referenced-field statement
        // without further processing.
        return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_REFERENCEDFIELDIDS, new Long(dataConfigurationId) );
      }
      catch (SQLException ex) {
    	throw DbAccessException.sql(QueryNames.QUERY_REFERENCEDFIELDIDS, ex);
      }
    }
 

    /**
     * getReferencedFieldValues
     * @param configurationId
     * @param queryFieldValues list of NamedValue constraints
     * @return
     * @throws DbAccessException
     */
    public ArrayList getReferencedFieldValues(long configurationId, ArrayList queryFieldValues) throws DbAccessException
    {
    	if ( logger.isDebugEnabled() )
    	{
    		String msg = "Querying data filters for referenced field values in configuration Id '" + configurationId + "'\n";

    		// One line per NamedValue in the form 'name' => 'value' for the debug message.
    		for ( int i = 0; i < queryFieldValues.size(); i++ ) {
    			NamedValue namedValue = (NamedValue)queryFieldValues.get(i);

    			msg += "\t'" + namedValue.getName() + "' => '" + namedValue.getValue() + "'\n";

    		}

    		logger.debug(msg);
    	}

      // Set only by a successful query; on failure the method throws first.
      ArrayList fieldValues = null;
      String queryName = null;

      try
      {
    	  queryName = QueryNames.QUERY_REFERENCEDFIELDVALUES;

    	  HashMap params = new HashMap();
    	  params.put(FieldNames.CONFIG_ID, new Long(configurationId));
    	  params.put(FieldNames.CONSTRAINT_NAME_VALUE_PAIRS, queryFieldValues);
  		  // Each row is an IdentifiedValue pairing a logical field id with one value.
  		  fieldValues = (ArrayList)sqlMap.queryForList(queryName, params);
         }
      catch (SQLException ex) {
    	  throw DbAccessException.sql(queryName,ex);
      }

      // Groups the values by field id: rows (5,'b'), (5,'a') and (7,'x') give 5 -> ['b','a'] and 7
      // -> ['x'].
      HashMap valuesByField = new HashMap();
      for ( int i = 0; i < fieldValues.size(); i++ ) {
    	  IdentifiedValue identifiedValue = (IdentifiedValue)fieldValues.get(i);

    	  // The id is boxed to a Long for both the lookup and the put, so equal ids land in the
    	  // same list.
    	  ArrayList values = (ArrayList)valuesByField.get(new Long(identifiedValue.getId()));
    	  if ( values == null ) {
    	  		values = new ArrayList();
    	  		valuesByField.put(new Long(identifiedValue.getId()),values);

    	  }

    	  values.add(identifiedValue.getValue());

      }

      // The order of entries follows HashMap iteration, so it is not sorted by id.
      ArrayList result = new ArrayList();
      Iterator it = valuesByField.entrySet().iterator();
      while ( it.hasNext() ) {
    	  Map.Entry entry = (Map.Entry)it.next();

    	  Long id = (Long)entry.getKey();
          ArrayList values = (ArrayList)entry.getValue();

          // Each list is sorted in natural order, turning 5 -> ['b','a'] into 5 -> ['a','b']; the
          // values have to be mutually Comparable or the sort throws ClassCastException.
          Collections.sort(values);

    	  // One IdToValues per distinct field id, carrying its sorted values.
    	  IdToValues idToValues = new IdToValues();
    	  idToValues.setId(id);
    	  idToValues.setValues(values);

    	  result.add(idToValues);
      }

      return result;
    }


    /**
     * addLogicalField
     * @param logicalField LogicalField descriptor
     * @throws DbAccessException
     */
    public Long addLogicalField( LogicalField logicalField ) throws DbAccessException, DatamodelException
    {
      	long nextId = 0;

      	if(logger.isDebugEnabled())
    	{
    	  logger.debug("Adding LogicalField: '" + logicalField.getName() + "'" );
    	}


    	try
        {
    		// The id is drawn and set on the field before the insert, as for namespaces.
    		nextId = getNextKey(LOGICALFIELD_SEQUENCE_KEY);
    		logicalField.setId(nextId);
            sqlMap.insert(QueryNames.ADD_LOGICALFIELD, logicalField);
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_LOGICALFIELD, ex);
        }

        return new Long(nextId);
    }

    /**
     * getLogicalFields
     * @throws DbAccessException
     */
    public ArrayList getLogicalFields() throws DbAccessException
    {
    	if ( logger.isDebugEnabled() ) {
    		logger.debug("retrieving all logical fields.");
    	}

    	ArrayList result = null;

    	try
    	{
    		// A null parameter: the statement takes none and returns every logical field, returned
    		// as iBATIS gives it.
    		result = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_LOGICALFIELDS, null );

        	if ( logger.isDebugEnabled() ) {
        		logger.debug("query result: " + result);
        	}
        	return result;
    	}
    	catch (SQLException ex) {
    		 throw DbAccessException.sql(QueryNames.QUERY_LOGICALFIELDS, ex);
    	}
    }

    /**
     * getLogicalFieldsById
     * @param logicalFieldIds list of LogicalField ids (Long)
     * @throws DbAccessException, UndefinedLogicalFieldIdException
     */
    public ArrayList getLogicalFieldsById(ArrayList logicalFieldIds) throws DbAccessException, UndefinedLogicalFieldIdException
    {
    	ArrayList result = new ArrayList();

	  	// Removes repeated ids while keeping first-seen order: [3,5,3] becomes [3,5] with a
	  	// requested set of size 2.
	  	HashSet requestedSet = new HashSet();
	  	ArrayList uniqueLogicalFieldIds = new ArrayList();
	  	for(int i=0;i<logicalFieldIds.size();i++){
	  		// Each element has to be a Long; anything else fails this cast, outside the try below,
	  		// as a ClassCastException.
	  		Long idAsLong = (Long)logicalFieldIds.get(i);
	  		if(!requestedSet.contains(idAsLong))
	  			uniqueLogicalFieldIds.add(idAsLong);
	  		requestedSet.add(idAsLong);
	  	}

      	if ( logger.isDebugEnabled() ) {
      		// A comma-separated list of ids for the log, or '-' when the request is empty.
      		String idString = uniqueLogicalFieldIds.size()>0 ? uniqueLogicalFieldIds.get(0).toString() : "-";
      		for ( int i = 1; i < uniqueLogicalFieldIds.size(); i++ ) {
      			idString += ", " + uniqueLogicalFieldIds.get(i);
      		}
      		logger.debug("Getting LogicalFields by Id: " + idString);
      	}

      	try
      	{
	  		// Slicing works on the de-duplicated list; 201 unique ids become [0,200) and
	  		// [200,201).
	  		if(uniqueLogicalFieldIds.size()>MAX_IN_CLAUSE_SIZE)
	    	{
	    		int size = uniqueLogicalFieldIds.size();

	    		for(int index=0;index<=(size/MAX_IN_CLAUSE_SIZE);index++)
	    		{
	        		int start = index*MAX_IN_CLAUSE_SIZE;
	        		int end  = start + MAX_IN_CLAUSE_SIZE > uniqueLogicalFieldIds.size()?
	        				uniqueLogicalFieldIds.size() : start + MAX_IN_CLAUSE_SIZE;
	                logger.debug("getLogicalFieldsById start  "+ start+" end "+ end);

	        		// The slice itself is the statement parameter, so the map iterates the list
	        		// directly.
	        		ArrayList logicalFields = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_LOGICALFIELDS_BY_ID, uniqueLogicalFieldIds.subList(start,end) );
	        		if( logicalFields != null) {
	        			result.addAll(logicalFields);
	        		}
	    		}
	    	} else {
	            // The single-query path replaces the empty result list with the statement's list.
	            result = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_LOGICALFIELDS_BY_ID, uniqueLogicalFieldIds );
	    	}

      	} catch (SQLException ex) {
      		logger.error("SQLException in the method getLogicalFieldsById(). Cause: " + ex.getMessage(),ex);
      		throw DbAccessException.sql(QueryNames.QUERY_LOGICALFIELDS_BY_ID, ex);
      	} catch(Exception excp){
      		logger.error("Exception in the method getLogicalFieldsById(). Cause: " + excp.getMessage(),excp);
      		throw DbAccessException.sql(QueryNames.QUERY_LOGICALFIELDS_BY_ID, excp);
      	}

		// Fewer rows than distinct requested ids means some ids are undefined; the test relies on
		// each id yielding at most one row.
		if(result.size()<requestedSet.size()) // some not found
		{
			// Determine which were not found....
			HashSet foundSet = new HashSet();
			// Collects the ids that were found, then lists the requested ones missing from them in
			// request order: asking for [3,5] and finding only 3 throws with [5].
			for(int i=0;i<result.size();i++) {
				LogicalField logicalField = (LogicalField)result.get(i);
				foundSet.add(new Long(logicalField.getId()));
			}
			ArrayList undefinedIds = new ArrayList();
			for(int i=0;i<uniqueLogicalFieldIds.size();i++) {
				Object requestedId = uniqueLogicalFieldIds.get(i);
				if (!foundSet.contains(requestedId)) {
					undefinedIds.add(requestedId);
				}
			}

			// Create and throw exception
			throw UndefinedLogicalFieldIdException.createInstance(undefinedIds);
		}

		// Holds one LogicalField per requested id, in the order the statement returned them.
		return result;
    }


    /**
     * getLogicalFieldsByName
     * @param logicalFieldNames list of LogicalField names
     * @return
     * @throws DbAccessException, UndefinedLogicalFieldNameException
     */
    public ArrayList getLogicalFieldsByName(ArrayList logicalFieldNames) throws DbAccessException, UndefinedLogicalFieldNameException
    {
    	ArrayList result = new ArrayList();
    	// The set of distinct names asked for; the names list itself is queried as given, repeats
    	// included.
    	HashSet requestedSet = new HashSet();
    	for(int i=0;i<logicalFieldNames.size();i++)
    		requestedSet.add(logicalFieldNames.get(i));


    	if ( logger.isDebugEnabled() ) {
    	  // A comma-separated list of names for the log, or '-' when the request is empty.
    	  String nameString = logicalFieldNames.size()>0 ? logicalFieldNames.get(0).toString() : "-";
    	  for ( int i = 1; i < logicalFieldNames.size(); i++ ) {
    	  	nameString += ", " + logicalFieldNames.get(i);
    	  }
      	  logger.debug("Getting LogicalFields by Name: " + nameString);
      	}

      	try
      	{
	  		// Slices the raw name list in chunks of MAX_IN_CLAUSE_SIZE, the same way as
	  		// getLogicalFieldsById.
	  		if(logicalFieldNames.size()>MAX_IN_CLAUSE_SIZE)
	    	{
	    		int size = logicalFieldNames.size();

	    		for(int index=0;index<=(size/MAX_IN_CLAUSE_SIZE);index++)
	    		{
	        		int start = index*MAX_IN_CLAUSE_SIZE;
	        		int end  = start + MAX_IN_CLAUSE_SIZE > logicalFieldNames.size()?
	        				logicalFieldNames.size() : start + MAX_IN_CLAUSE_SIZE;
	                logger.debug("getLogicalFieldsByName start  "+ start+" end "+ end);

	        		ArrayList logicalFields = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_LOGICALFIELDS_BY_NAME, logicalFieldNames.subList(start,end) );
	        		if( logicalFields != null) {
	        			result.addAll(logicalFields);
	        		}
	    		}
	    	} else {
	            // The single-query path replaces the empty result list with the statement's list.
	            result = ( ArrayList )sqlMap.queryForList(QueryNames.QUERY_LOGICALFIELDS_BY_NAME, logicalFieldNames );
	    	}
      	} catch (SQLException ex) {
      		logger.error("Exception in the method getLogicalFieldsByName(). Cause: " + ex.getMessage(),ex);
      		throw DbAccessException.sql(QueryNames.QUERY_LOGICALFIELDS_BY_NAME, ex);
      	} catch(Exception excp){
      		// Exceptions other than SQLException are wrapped under the same statement name.
      		logger.error("Exception in the method getLogicalFieldsByName(). Cause: " + excp.getMessage(),excp);
      		throw DbAccessException.sql(QueryNames.QUERY_LOGICALFIELDS_BY_NAME, excp);
      	}


		if(logicalFieldNames.size()<requestedSet.size()) // some not found
		{
			// Determine which were not found....
			ArrayList undefinedNames = new ArrayList();
			for(int i=0;i<result.size();i++) {
				LogicalField logicalField = (LogicalField)result.get(i);
				if (!requestedSet.contains(new Long(logicalField.getId()))) {
					undefinedNames.add(new Long(logicalField.getId()));
				}
			}

			// Create and throw exception
			throw UndefinedLogicalFieldNameException.createInstance(undefinedNames);
		}

		return result;
    }


    /**
     * removeLogicalField
     * @param logicalFieldId long LogicalField id
     * @throws DbAccessException
     */
    public void removeLogicalField ( long logicalFieldId ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing logicalField(logicalFieldId) = (" + logicalFieldId + ")");
    	}

		try {
		    // Deletes one logical field by id.
		    sqlMap.delete(QueryNames.REMOVE_LOGICALFIELD, new Long(logicalFieldId) );
		}
		catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_LOGICALFIELD, ex);
		}
    }


    /**
     * addDataTable
     * @param dataTable DataTable descriptor
     * @throws DbAccessException
     */
    public Long addDataTable( DataTable dataTable ) throws DbAccessException, DatamodelException
    {
       	long nextId = 0;

    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding DataTable: '" + dataTable.getName() + "'" );
    	}


    	try
        {
    			// The id is drawn and set before the insert; the returned Long equals the new id
    			// now on dataTable.
    			nextId = getNextKey(DATATABLE_SEQUENCE_KEY);
    			dataTable.setId(nextId);
                sqlMap.insert(QueryNames.ADD_DATATABLE, dataTable);
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_DATATABLE, ex);
        }

        return new Long(nextId);
    }

    /**
     * addTableField
     * @param tableField TableField descriptor
     * @throws DbAccessException
     */
    public void addTableField( TableField tableField ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding TableField: '" + tableField.getName() + "'" );
    	}
      	
        try
        {
            // Inserts the field exactly as given; no id is drawn for table fields.
            sqlMap.insert(QueryNames.ADD_TABLEFIELD, tableField);
        }
        
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_TABLEFIELD, ex);
        }
    }


    /**
     * getDataTables
     * @throws DbAccessException
     */
    public ArrayList getDataTables() throws DbAccessException
    {
    	ArrayList result = null;

    	if(logger.isDebugEnabled()) {
    		logger.debug("Getting all DataTable records");
    	}        

    	try
    	{
    		// Loads all tables, then runs one field query per table, so n tables cost n + 1
    		// statements.
    		result = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_ALL_DATATABLES, null);
    		if(logger.isDebugEnabled()) {
    			logger.debug("Query result :" + result);
    		} 

    		for(Object object:result){
    			DataTable table=(DataTable)object;
    			ArrayList fields=(ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATATABLE_FIELDS, new Long(table.getId()));
    			// A null field list is replaced by an empty one, so every returned table has
    			// non-null fields.
    			table.setFields(fields!=null?fields:new ArrayList());
    		} 

    		return result;
    	}
    	catch (SQLException ex) {
    	   throw DbAccessException.sql(QueryNames.QUERY_DATATABLE_BY_ID, ex);
    	}
    }

    /**
     * getDataTableById
     * @param tableId reference to provided DataTable id
     * @throws DbAccessException, UndefinedDataTableNameException
     */
    public DataTable getDataTableById(long tableId) throws DbAccessException, UndefinedDataTableNameException
    {
    	DataTable result = null;

    	if ( logger.isDebugEnabled() ) {
      		logger.debug("Getting DataTable by Id: '" + tableId + "'");
      	}

		try
      	{
    		// A missing table throws UndefinedDataTableNameException with the id as text; since it
    		// is not a SQLException it leaves through the throws clause, not the catch below.
    		result = (DataTable)sqlMap.queryForObject(QueryNames.QUERY_DATATABLE_BY_ID, new Long(tableId));
        	
    		if ( result == null ) {
        		throw UndefinedDataTableNameException.createInstance(Long.toString(tableId));
        	}
        	
        	// Fields are loaded in a second statement, keyed by the id of the row found.
        	ArrayList fields=(ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATATABLE_FIELDS, new Long(result.getId()));

        	// Never leaves fields null: an empty list stands in for a null result.
        	result.setFields(fields!=null?fields:new ArrayList());
        	return result;
      	}
      	catch (SQLException ex) {
      		throw DbAccessException.sql(QueryNames.QUERY_DATATABLE_BY_ID, ex);
      	}
    }


    /**
     * getDataTableByName
     * @param tableName String Provided DataTable name
     * @throws DbAccessException, UndefinedDataTableNameException
     */
    public DataTable getDataTableByName(String tableName) throws DbAccessException, UndefinedDataTableNameException
    {
    	DataTable result = null;

		if ( logger.isDebugEnabled() ) {
			logger.debug("Getting DataTable by name: '" + tableName + "'");
		}

		try {
			// A name with no table throws UndefinedDataTableNameException carrying that name.
			result = (DataTable)sqlMap.queryForObject(QueryNames.QUERY_DATATABLE_BY_NAME, tableName);
			if ( result == null ) {
				throw UndefinedDataTableNameException.createInstance(tableName);
			}

			// Fields are loaded by the id of the table found, not by name.
			ArrayList fields=(ArrayList)sqlMap.queryForList(QueryNames.QUERY_DATATABLE_FIELDS, new Long(result.getId()));

			result.setFields(fields!=null?fields:new ArrayList());
			return result;
		} catch(SQLException ex) {
			throw DbAccessException.sql(QueryNames.QUERY_DATATABLE_BY_NAME, ex);
		}
    }
 

    /**
     * removeDataTable
     * @param dataTableName String DataTable name
     * @throws DbAccessException
     */
    public void removeDataTable ( String dataTableName ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Remove DataTable: '" + dataTableName + "'");
    	}

		try {
		    HashMap params = new HashMap();
		    // The name is stored under the table_id key, so the mapped statement reads the name
		    // from that entry.
		    params.put(FieldNames.TABLE_ID, dataTableName);

		    sqlMap.delete(QueryNames.REMOVE_DATATABLE, params);
		}
		catch (SQLException ex) {
			throw DbAccessException.sql(QueryNames.REMOVE_DATATABLE, ex);
		}
    }

    /**
     * removeDataTableFields
     * @param tableName String DataTable name
     * @throws DbAccessException
     */
    public void removeDataTableFields( String tableName ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing table fields'" + tableName + "'");
    	}

    	try {
    		// The table name is the bare parameter; the statement removes that table's field rows.
    		sqlMap.delete(QueryNames.REMOVE_TABLE_FIELDS, tableName);
    	}
    	catch (SQLException ex) {
    		throw DbAccessException.sql(QueryNames.REMOVE_TABLE_FIELDS, ex);
    	}
    }

    /**
     * updateDataTable
     * @param dataTable DataTable descriptor
     */
    public void updateDataTable( DataTable dataTable ) {
    	
    	// TODO: How does this need to be wired in?
    	
    }


    /**
     * getAudienceTableConfigId
     * @throws DbAccessException
     * The intent of this method is to get a list of the configuration_ids for
     * Audience - Customer table associations.
     */
    public ArrayList getAudienceTableConfigId() throws DbAccessException
    {
    	if ( logger.isDebugEnabled() ) {
    		logger.debug("retrieving all audience table configuration ids.");
    	}

    	ArrayList result = null;

    	try
    	{
    		// No parameters; returns every audience-table configuration id row.
    		result = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_AUDIENCETABLENAMECONFIGID, null );

        	if ( logger.isDebugEnabled() ) {
        		logger.debug("Query result: " + result);
        	}

        	return result;
    	}
    	catch (SQLException ex) {
    		 throw DbAccessException.sql(QueryNames.QUERY_AUDIENCETABLENAMECONFIGID, ex);
    	}
    }


    /**
     * addAudience
     * @param audience Audience descriptor
     * @throws DbAccessException
     */
    public Long addAudience( Audience audience )  throws DbAccessException
    {
      	long nextId = 0;

      	if(logger.isDebugEnabled()) {
    		logger.debug("Adding Audience: '" + audience.getName() + "'" );
    	}

    	try
       	{
    		// The id is drawn and set on the audience before the insert, and returned boxed.
    		nextId = getNextKey(AUDIENCE_SEQUENCE_KEY);
    		audience.setId(nextId);
    		sqlMap.insert(QueryNames.ADD_AUDIENCE, audience);
        }
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_AUDIENCE, ex);
        }

        return new Long(nextId);
    }

    /**
     * addAudienceField
     * @param audienceField AudienceField descriptor
     * @throws DbAccessException
     */
    public void addAudienceField( AudienceField audienceField ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Adding AudienceField for audience '" + audienceField.getAudienceId() +
    			"' and LogicalField '" + audienceField.getLogicalFieldId() + "'");
    	}      	
    	
        
        try
        {
            // Inserts the link between an audience and a logical field as given.
            sqlMap.insert(QueryNames.ADD_AUDIENCEFIELD, audienceField);
        }
        
        catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.ADD_TABLEFIELD, ex);
        }
    }

    /**
     * updateAudience
     * @param audience Audience descriptor
     */
    public void updateAudience( Audience audience ) {
    	
    	// TODO: How does this need to be wired in?
    	
    }


    /**
     * getAudienceById
     * @param audienceId reference to provided Audience id
     * @throws DbAccessException, UndefinedAudienceNameException
     */
    public Audience getAudienceById(long audienceId) throws DbAccessException, UndefinedAudienceNameException
    {
    	Audience result = null;

    	if ( logger.isDebugEnabled() ) {
    	    logger.debug("Getting Audience by Id: '" + audienceId + "'");
    	}

    	try
      	{
    		// A missing audience throws UndefinedAudienceNameException with the id as text; that
    		// exception passes the SQLException catch untouched.
    		result = (Audience)sqlMap.queryForObject(QueryNames.QUERY_AUDIENCE_BY_ID, new Long(audienceId) );
        	
    		if ( result == null ) {
        		throw UndefinedAudienceNameException.createInstance(Long.toString(audienceId));
        	}
        	
        	// Fields are loaded in a second statement keyed by the audience's id.
        	ArrayList fields=(ArrayList)sqlMap.queryForList(QueryNames.QUERY_AUDIENCE_FIELDS, new Long(result.getId()));

        	// A null field list becomes an empty one.
        	result.setFields(fields!=null?fields:new ArrayList());
        
        	return result;
      	}
      	catch (SQLException ex) {
      		throw DbAccessException.sql(QueryNames.QUERY_AUDIENCE_BY_ID, ex);
      	}
    }

    /**
     * getAudienceByName
     * @param audienceName String Provided Audience name
     * @throws DbAccessException, UndefinedAudienceNameException
     */
    public Audience getAudienceByName(String audienceName) throws DbAccessException, UndefinedAudienceNameException
    {
    	Audience result = null;

      	if ( logger.isDebugEnabled() ) {
      		logger.debug("Getting Audience by Id: '" + audienceName + "'");
      	}


    	try
      	{
    		// A name with no audience throws UndefinedAudienceNameException carrying that name.
    		result = (Audience)sqlMap.queryForObject(QueryNames.QUERY_AUDIENCE_BY_NAME, audienceName);
        	
    		if ( result == null ) {
        		throw UndefinedAudienceNameException.createInstance(audienceName);
        	}
        	
        	// Fields are loaded by the id of the audience found, not by name.
        	ArrayList fields=(ArrayList)sqlMap.queryForList(QueryNames.QUERY_AUDIENCE_FIELDS, new Long(result.getId()));

        	result.setFields(fields!=null?fields:new ArrayList());
        	return result;
      	}
      	catch (SQLException ex) {
      		throw DbAccessException.sql(QueryNames.QUERY_AUDIENCE_BY_NAME, ex);
      	}
    }


    /**
     * removeAudience
     * @param audienceName String Audience name
     * @throws DbAccessException
     */
    public void removeAudience ( String audienceName ) throws DbAccessException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Remove Audience: '" + audienceName + "'");
    	}

    	try {
    		HashMap params = new HashMap();
    		// The name is stored under the audience_id key, so the mapped statement reads it from
    		// that entry.
    		params.put(FieldNames.AUDIENCE_ID, audienceName );

    		sqlMap.delete(QueryNames.REMOVE_AUDIENCE, params);
    	}
    	catch (SQLException ex) {
		    throw DbAccessException.sql(QueryNames.REMOVE_AUDIENCE, ex);
    		}
    }

    /**
     * removeAudienceFields
     * @param audienceName String Audience name
     * @throws DbAccessException
     */
    public void removeAudienceFields( String audienceName ) throws DbAccessException, DatamodelException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Removing audience fields'" + audienceName + "'");
    	}


    	try {
    		// The audience name is the bare parameter; the statement removes that audience's field
    		// rows.
    		sqlMap.delete(QueryNames.REMOVE_AUDIENCE_FIELDS, audienceName);
    	}
    	catch (SQLException ex) {
    		throw DbAccessException.sql(QueryNames.REMOVE_AUDIENCE_FIELDS, ex);
    	}
    }

 

    /**
     * addAudienceTableConfigId
     * @param audienceId reference to Audience id
     * @param tableId reference to Customer Table id
     * @param configId reference to Data configuration id
     * @throws DbAccessException
     */
    public void addAudienceTableConfigId(Long audienceId, Long tableId, Long configId) throws DbAccessException
    {
    	if ( logger.isDebugEnabled() ) {
      		logger.debug("Adding (Audience-Table) association: ("+ audienceId+"-"+tableId+") = '" + configId + "'");
      	}

		try
        {
			// Records the configuration used for one audience-table pair; all three ids are sent
			// as given, nulls included.
			HashMap params = new HashMap();
		    params.put(FieldNames.AUDIENCE_ID, audienceId );
		    params.put(FieldNames.TABLE_ID, tableId );
		    params.put(FieldNames.CONFIG_ID, configId );
		    sqlMap.insert(QueryNames.ADD_AUDIENCETABLE_CONFIGID, params);
        }
        catch (SQLException ex) {
            throw DbAccessException.sql(QueryNames.ADD_AUDIENCETABLE_CONFIGID, ex);
        }
    }


    /**
     * getAudienceTableConfigIdByName
     * @param audienceName Audience name
     * @param tableName Customer Table name
     * @throws DbAccessException, UndefinedAudienceTableException
     */
    public long getAudienceTableConfigIdByName(String audienceName, String tableName) throws DbAccessException, UndefinedAudienceTableException
    {
    	Long result = null;

    	if ( logger.isDebugEnabled() ) {
      		logger.debug("Getting configuration id for Audience-Table association audience: '" + audienceName + "'  table: '" + tableName + "'");
      	}

    	try
      	{
    		 HashMap params = new HashMap();
    		 // Names go in under the audience_id and table_id keys, and the statement resolves
    		 // them to a configuration id.
    		 params.put(FieldNames.AUDIENCE_ID, audienceName );
    		 params.put(FieldNames.TABLE_ID, tableName);

    		 result = (Long)sqlMap.queryForObject(QueryNames.QUERY_AUDIENCETABLE_CONFIGID_BY_NAME, params );
      	}
    	catch (SQLException ex) {
      		throw DbAccessException.sql(QueryNames.QUERY_AUDIENCETABLE_CONFIGID_BY_NAME, ex);
      	}

      	// No matching association throws UndefinedAudienceTableException naming both inputs, so
      	// the method never returns a placeholder id.
      	if ( result == null ) {
      		throw UndefinedAudienceTableException.createInstance(audienceName, tableName);
        }

      	return result.longValue();
    }

    /**
     * getAudienceTableConfigIdById
     * @param audienceId reference to Audience id
     * @param tableId reference to Customer Table id
     * @throws DbAccessException, UndefinedAudienceTableException
     */
    public long getAudienceTableConfigIdById(long audienceId, long tableId) throws DbAccessException, UndefinedAudienceTableException
    {
    	Long result = null;

    	if ( logger.isDebugEnabled() ) {
    		logger.debug("Getting configuration id for Audience-Table association audience: '" + audienceId + "'  table: '" + tableId + "'");
    	}

    	try
      	{
    		 HashMap params = new HashMap();
    		 // Both ids are boxed to Long under the same keys the by-name variant uses for names.
    		 params.put(FieldNames.AUDIENCE_ID, new Long(audienceId) );
    		 params.put(FieldNames.TABLE_ID, new Long(tableId) );

    		 result = (Long)sqlMap.queryForObject(QueryNames.QUERY_AUDIENCETABLE_CONFIGID_BY_ID, params );
      	}
    	catch (SQLException ex) {
        	throw DbAccessException.sql(QueryNames.QUERY_AUDIENCETABLE_CONFIGID_BY_ID, ex);
      	}

      	// No matching association throws UndefinedAudienceTableException with both ids.
      	if ( result == null ) {
    		throw UndefinedAudienceTableException.createInstance(audienceId, tableId);
        }

      	return result.longValue();
    }


    /**
     * removeAudienceTableConfig
     * @param audienceName Audience name
     * @param tableName Customer Table name
     * @throws DbAccessException
     */
    public void removeAudienceTableConfig ( String audienceName, String tableName ) throws DbAccessException, UndefinedAudienceTableException
    {
    	if(logger.isDebugEnabled()) {
    		logger.debug("Remove Audience-Table association audience: '" + audienceName + "'  table: '" + tableName + "'");
    	}

    	try {
    		 HashMap params = new HashMap();
    		 // Names go in under the id keys, as in getAudienceTableConfigIdByName; a delete that
    		 // matches no rows raises nothing.
    		 params.put(FieldNames.AUDIENCE_ID, audienceName );
    		 params.put(FieldNames.TABLE_ID, tableName);

    		 sqlMap.delete(QueryNames.REMOVE_AUDIENCETABLE_CONFIGID, params);
    	}
    	catch (SQLException ex) {
    		throw DbAccessException.sql(QueryNames.REMOVE_AUDIENCETABLE_CONFIGID, ex);
    	}
    }


    /**
     * getColumnNamesForCustomerTable
     * @throws DbAccessException
     */
     public ArrayList getColumnNamesForCustomerTable(String tableName) throws DbAccessException, UndefinedAudienceTableException
     {
    	if(logger.isDebugEnabled())	{
    		logger.debug("getColumnNamesForCustomerTable : '" + tableName + "'");
    	}
     
     	try
      	{     
			HashMap params = new HashMap();
		    // The table name is sent as table_name; the statement returns that table's column
		    // names.
		    params.put(FieldNames.TABLE_NAME, tableName );
		    
		    return (ArrayList)sqlMap.queryForList(QueryNames.QUERY_COLUMNNAMES_FOR_CUSTOMER_TABLE, params);
      	}
    	catch (SQLException ex) {
    		throw DbAccessException.sql(QueryNames.QUERY_COLUMNNAMES_FOR_CUSTOMER_TABLE, ex);
      	}
     }

     /**
      * getListOfFilteredEntities
      * @throws DbAccessException
      */
      public ArrayList getListOfFilteredEntities(String logicalFieldId, List expr) throws DbAccessException, UndefinedAudienceTableException
      {
     	if(logger.isDebugEnabled())	{
     		logger.debug("getListOfFilteredEntities : '" + logicalFieldId + ":" + expr + "'");
     	}
     
      	try
       	{     
  			
  			// expr has to be an ArrayList; any other List fails this cast, which the catch below
  			// wraps as a DbAccessException.
  			ArrayList exprList = (ArrayList) expr;
  			// Step one turns the expressions into filter ids through the field-constraint
  			// statement.
  			ArrayList filterIds = getFieldConstraintsForLogicalId(logicalFieldId,exprList); 
  			
  			ArrayList filteredEntities  = new ArrayList();
  			
  			// Step two fetches entities for those ids, in slices of MAX_IN_CLAUSE_SIZE when there
  			// are more.
  			if(filterIds.size()> MAX_IN_CLAUSE_SIZE)
        	{
        		int size = filterIds.size();
        		
        		for(int index=0;index<=(size/MAX_IN_CLAUSE_SIZE);index++)
        		{
        			HashMap params = new HashMap();
        			int start = index*MAX_IN_CLAUSE_SIZE;
            		int end  = start + MAX_IN_CLAUSE_SIZE > filterIds.size()?
            				            filterIds.size() : start + MAX_IN_CLAUSE_SIZE;
                  logger.debug("getListOfFilteredEntities start  "+ start+" end "+ end);
            		// The key 'filterIds' is a literal rather than a FieldNames constant, and it
            		// has to match the parameter name in the map.
            		params.put("filterIds", filterIds.subList(start,end));
            		
            		ArrayList result = ( ArrayList )sqlMap.queryForList(QueryNames.QUERY_LIST_OF_FILTERED_ENTITIES, params);
            		if( result != null)
            			filteredEntities.addAll(result);
        		}
        	   
        	} else {
        		HashMap params = new HashMap();
      		    params.put("filterIds", filterIds);
      		    // The single-query path replaces the empty list with the statement's result.
      		    filteredEntities = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_LIST_OF_FILTERED_ENTITIES, params);
        	}
  		    
  		    return filteredEntities;
       	}
     	catch (Exception ex) {
     		// Every Exception from either step is rewrapped under the entity statement's name.
     		throw DbAccessException.sql(QueryNames.QUERY_LIST_OF_FILTERED_ENTITIES, ex);
       	}
      }
      
      /**
       * Returns the filter id of each constraint on one logical field whose expression is in expr,
       * one id per constraint row with repeats kept. logicalFieldId has to be a decimal long
       * string; otherwise Long.valueOf throws NumberFormatException, which is not caught here.
       */
      public ArrayList getFieldConstraintsForLogicalId(String logicalFieldId, ArrayList expr) throws DbAccessException, UndefinedAudienceTableException
      {
     	if(logger.isDebugEnabled())	{
     		logger.debug("getFieldConstraintsForLogicalId : '" + logicalFieldId + "'");
     	}
     
      	try
       	{
  			ArrayList fieldConstraints = new ArrayList();
  			// Expression lists longer than MAX_IN_CLAUSE_SIZE are split, and each slice query
  			// repeats the logical field id.
  			if(expr.size()>MAX_IN_CLAUSE_SIZE) {
        		int size = expr.size();
        		
        		for(int index=0;index<=(size/MAX_IN_CLAUSE_SIZE);index++)
        		{
        			HashMap params = new HashMap();
        			params.put("logicalFieldId", Long.valueOf(logicalFieldId));
        			int start = index*MAX_IN_CLAUSE_SIZE;
            		int end  = start + MAX_IN_CLAUSE_SIZE > expr.size()?
            				   expr.size() : start + MAX_IN_CLAUSE_SIZE;
                  logger.debug("getFieldConstraintsForLogicalId start  "+ start+" end "+ end);

                  // The expression slice is a subList view of expr, passed without copying.
                  params.put(FieldNames.EXPRESSION, expr.subList(start,end));
            		
            		ArrayList result = ( ArrayList )sqlMap.queryForList(QueryNames.QUERY_FIELD_CONSTRAINTS_TABLE, params);
            		if( result != null)
            			fieldConstraints.addAll(result);
        		}
  			}
  			else {
	  			HashMap params = new HashMap();
			    params.put("logicalFieldId", Long.valueOf(logicalFieldId));
			    params.put(FieldNames.EXPRESSION, expr);
			    fieldConstraints = (ArrayList)sqlMap.queryForList(QueryNames.QUERY_FIELD_CONSTRAINTS_TABLE, params);
  			}
  			
		    ArrayList filterIds = new ArrayList();
		    // Only the filter id of each returned FieldConstraint is kept; a null result gives an
		    // empty list.
		    if(fieldConstraints != null) {
		    	for(int i=0; i<fieldConstraints.size(); i++) {
		    		long filterIdValue = ((FieldConstraint) fieldConstraints.get(i)).getFilterId();
		    		Long filterId = new Long(filterIdValue);
		    		filterIds.add(filterId);
		    	}
		    }
		    
		    return filterIds;

       	}     	
     	catch (SQLException ex)
     	{
     		throw DbAccessException.sql(QueryNames.QUERY_FIELD_CONSTRAINTS_TABLE, ex);
       	}
      }
 
}
