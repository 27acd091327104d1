package com.galrotor.management.server.datafiltering;

import com.galrotor.management.common.UserIdLookup;
import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.LogicalFieldCache;
import com.galrotor.management.common.datafiltering.WhereClauseBuilder;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceTableException;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.AudienceField;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.common.datafiltering.objectmodel.TableField;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.common.objectsecurity.objectmodel.DataObject;
import com.galrotor.management.common.objectsecurity.objectmodel.Namespace;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.server.datafiltering.ibatis.DataFilteringDao;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DataFilteringApi  implements DfInterface {
	private static final long serialVersionUID = 1L;
	/** Used to read the <i>collaborateInstalled</i> parameter, which specifies whether the 
	 * Collaborate marketing application has been installed and is available.
	 */
	public static final String CONFIG_PATH_COLLABORATEINSTALLED = "Campaign|collaborateInstalled";
	private static Logger logger=Logger.getLogger(DataFilteringApi.class);
	
	/** The name of the data filter parameter for user logins.
	 * The name is <i>#user_login#</i>.
	 */
	public static final String PARAM_FILTER_USER_LOGIN = "#user_login#";
	
	/** The name of the data filter parameter for user ids.
	 * The name is <i>#user_id#</i>.
	 */
	public static final String PARAM_FILTER_USER_ID = "#user_id#";
	
	public DataFilteringApi() throws AMSIOException {
		super();
	}
	
	public static final Class[] INIT_SIGNATURE = {String.class,Properties.class};
	/**
	 * Rethrow the cause of a fault, or wrap the fault if it has no cause.
	 * @param oops Fault to be classified.
	 * @throws AMSCheckedException
	 * @throws RuntimeException
	 */
	protected void classifyFault(Throwable oops) throws AMSCheckedException,RuntimeException {
		Throwable cause=oops.getCause();
		if (cause==null) {
			throw new RuntimeException(oops); // Programming error, bundle the fault
		}
		if (cause instanceof AMSCheckedException) {
			throw (AMSCheckedException)cause;
		}
		if (cause instanceof RuntimeException) {
			throw (RuntimeException)cause;
		}
		throw new RuntimeException(cause); // Programming error, bundle the fault
	}


	private DataFilteringDao _dao=null;
	/**
	 * Returns the DAO and connects if it isn't connected yet.
	 * @return Connected DAO
	 * @throws AMSCheckedException
	 */
	protected synchronized DataFilteringDao getDataFilteringDao() throws AMSCheckedException {
		if (_dao==null) {
			synchronized (this) {
				if (_dao==null) {
					_dao=new DataFilteringDao();
					_dao.connect(); // Let it be returned open!
				}
			}
		}
		return _dao;
	}
	

	/**
	 * Add a data configuration to the database.
	 * @param dataConfiguration Data configuration to be added.
	 * @return Id assigned to the data configuration.
	 * @throws AMSCheckedException
	 */
	public Long addDataConfiguration(DataConfiguration dataConfiguration) throws AMSCheckedException {
		boolean okay=false;
		long configId=0L;
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
		try {
			// The name lookup runs on the same shared DAO after startTransaction, so it sees the
			// state of the open transaction.
			DataConfiguration existing=getDataConfigurationByName(dataConfiguration.getName());
			if (existing!=null) {
				return new Long(existing.getId()); // Duplicate exists
			}
			// Create a namespace with the same name as this data configuration set
			Namespace namespace=new Namespace();
			namespace.setName(dataConfiguration.getName());
			// Add the namespace and get the id back
			configId = dao.addNamespace(namespace);
			// Add the data configuration with the same id as the namespace
			dataConfiguration.setId(configId);
			dao.addDataConfiguration(dataConfiguration);
			// Everything was successful so commit the data
			dao.commitTransaction();
			okay=true;
		} finally {
			if (!okay) {
				// Something didn't work - don't add anything to the database
				dao.rollbackTransaction();
			}
		}
	    // Reached only after a successful commit. It returns the namespace id assigned above.
	    return new Long(configId);
	}


	/**
	 * Get the list of data configurations from the database.
	 * @return List of data configurations.
	 * @throws AMSCheckedException
	 */
	public ArrayList getDataConfigurations() throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		return dao.getDataConfigurations();
	}


	/** 
	 * Get data configuration by id.
	 * @param dataConfigurationId
	 * @return Data configuration
	 * @throws AMSCheckedException
	 */
	public DataConfiguration getDataConfigurationById(Long dataConfigurationId) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		return dao.getDataConfigurationById(dataConfigurationId);
	}


	/**
	 * Get data configuration by name.
	 * @param dataConfigurationName Name of the configuration to be found.
	 * @return Data configuration
	 * @throws AMSCheckedException
	 */
	public DataConfiguration getDataConfigurationByName(String dataConfigurationName) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		return dao.getDataConfigurationByName(dataConfigurationName);
	}


	/**
	 * This call does nothing.
	 * @param dataConfiguration Dummy value.
	 * @throws AMSCheckedException
	 */
	public void updateDataConfiguration(DataConfiguration dataConfiguration)	throws AMSCheckedException {
		// Nothing updated for this method
	}


	/**
	 * Remove data configuration by id.
	 * Removes the data configuration and its namespace.
	 * @param dataConfigurationId Configuration id of the namespace to be removed.
	 * @throws AMSCheckedException
	 */
	public void removeDataConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		boolean okay=false;
		// Get the namespace id of the data configuration
		DataConfiguration dataConfiguration = getDataConfigurationById(dataConfigurationId);
		if (dataConfiguration==null) {
			throw new DatamodelException(AMSExceptionEnum.DF_UNDEFINED_DATACONFIGURATION_ID,new Serializable[]{dataConfigurationId});
		}
		long namespaceId=dataConfiguration.getId();
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
		try{
			// The configuration row is removed before its namespace. Both removals commit
			// together, or both roll back.
			dao.removeDataConfiguration(dataConfigurationId);
			dao.removeNamespace(namespaceId);
			dao.commitTransaction();
			okay=true;
		} finally {
			if (!okay) {
				dao.rollbackTransaction();
			}
		}
	}


	/**
	 * Add assignments.
	 * @param assignments List of assignments to be added.
	 * @return Number of assignments that were not duplicates.
	 * @throws AMSCheckedException
	 */
	public Long addAssignments(ArrayList assignments)  throws AMSCheckedException {
	    boolean okay=false;
	    long nonDuplicateAdditions=0;
	    DataFilteringDao dao=getDataFilteringDao();
	    dao.startTransaction();
	    try{
	    	for (int i = 0; i < assignments.size(); i++) {
	    		Assignment assignment=(Assignment)assignments.get(i);
	    		try {
	    			boolean nonDuplicateAddition=dao.addAssignment(assignment);
	    			if (nonDuplicateAddition) {
	    				nonDuplicateAdditions++; // Keep a count of non-duplicates
	    			}
	    		} catch (AMSCheckedException e) {
	    			throw e;
	    		}
	    	}
			dao.commitTransaction();
			okay=true;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
		return new Long(nonDuplicateAdditions);
	}


	/**
	 * Get the list of assignments from the database, filtered by configuration id.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @return List of assignments.
	 * @throws AMSCheckedException
	 */
	public ArrayList getAssignmentsForConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getAssignmentsForConfiguration(dataConfigurationId);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}
	
	
	/**
	 * Query the database for the list of data filter assignments in a given data configuration.
	 * @param dataConfigurationId Configuration id that contains the matching assignments.
	 * @param query List of assignment query objects to filter the list.
	 * @return List of assignments matching the query.
	 * @throws AMSCheckedException
	 */
	public ArrayList queryAssignments(Long dataConfigurationId,  ArrayList query) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		ArrayList result=null;
		try {
			result=dao.queryAssignments(dataConfigurationId,query);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}


	/**
	 * Get the list of assignments from the database for a given data filter.
	 * @param dataConfigurationId Configuration id that contains this assignment list.
	 * @param dataFilter Data filter whose assignments are requested.
	 * @return List of assignments.
	 * @throws AMSCheckedException
	 */
	public ArrayList getAssignmentsForDataFilter(Long dataConfigurationId, DataFilter dataFilter) throws AMSCheckedException {
		// TODO: Implement this
        return null;
	}


	/**
	 * Get the list of assignments from the database for a given user id.
	 * @param dataConfigurationId Configuration id that contains this assignment list.
	 * @param userId Id of user that has these assignments.
	 * @return List of assignments.
	 * @throws AMSCheckedException
	 */
	public ArrayList getAssignmentsForUser(Long dataConfigurationId, Long userId) throws AMSCheckedException {
    	// TODO: Implement this
        return null;
	}


	/**
	 * Get the list of assignments from the database for a given user group id.
	 * @param dataConfigurationId Configuration id that contains this assignment list.
	 * @param userGroupId Id of user group that has these assignments.
	 * @return List of assignments.
	 * @throws AMSCheckedException
	 */
	public ArrayList getAssignmentsForUserGroup(Long dataConfigurationId, Long userGroupId) throws AMSCheckedException {
    	// TODO: Implement this
        return null;
	}


	/**
	 * Check to see if an specific assignment exists.
	 * @param dataConfigurationId Configuration id being tested.
	 * @param objectId Data object id being tested.
	 * @param principalId Principal being tested.
	 * @param principalType Type of principal being tested.
	 * @return Test result.
	 * @throws AMSCheckedException
	 */
	public Boolean isAssigned(Long dataConfigurationId, Long objectId, Long principalId, Integer principalType) throws AMSCheckedException {
		boolean result=false;
		try {
			Assignment assignment=new Assignment();
			assignment.setNamespaceId(dataConfigurationId);
			assignment.setDataObjectId(objectId);
			assignment.setPrincipalId(principalId);
			result=getDataFilteringDao().isAssigned(assignment);
		} catch (AMSCheckedException e) {
			throw e;
		}
        return new Boolean(result);
	}


	/**
	 * Remove the assignments from the database.
	 * @param dataConfigurationId Configuration id of the namespace containing the assignments to be removed.
	 * @param assignments List of assignments to be removed.
	 * @throws AMSCheckedException
	 */
	public void removeAssignments(Long dataConfigurationId, ArrayList assignments)  throws AMSCheckedException {
		boolean okay=false;
		// Get namespace id
		DataConfiguration dataConfiguration=getDataConfigurationById(dataConfigurationId);
		if (dataConfiguration==null) {
			throw new DatamodelException(AMSExceptionEnum.DF_UNDEFINED_DATACONFIGURATION_ID,new Serializable[]{dataConfigurationId});
		}
		dataConfiguration.getId();
		// Remove assignments
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
	    try{
	    	for (int i = 0; i < assignments.size(); i++) {
	    		Assignment assignment=(Assignment)assignments.get(i);
	    		dao.removeAssignment(assignment);
	    	}
			dao.commitTransaction();
			okay=true;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
	}


	/**
	 * Add data filters.
	 * Adds a new filter if a match is not found, or returns the id of the existing filter if a match is found.
	 * @param dataFilters Data filter objects to be added.
	 * @return List of numeric data filter ids assigned to the data filters.
	 * @throws AMSCheckedException
	 */
	public ArrayList addDataFilters(ArrayList dataFilters)  throws AMSCheckedException {
		boolean okay=false;
		ArrayList result=new ArrayList();
		DataFilteringDao dao=getDataFilteringDao();
		
		// Get the list of namespaces in a single operation
		ArrayList dataConfigurations=dao.getDataConfigurations();
		// Caches logical fields across all filters in this call, so each field is loaded at most
		// once.
		LogicalFieldCache logicalFields=new LogicalFieldCache(this);
		
		dao.startTransaction();
		try{
			// For each filter in the list
			for (int iFilter=0; iFilter < dataFilters.size(); iFilter++) {
				DataFilter filter=(DataFilter) dataFilters.get(iFilter);
				// Check whether it exists in the database
				DataFilter existing=queryDataFilter(filter);
				if (existing==null) {
					Long filterId=dao.addDataFilter(filter); // Returns id to assign
		    		result.add(filterId);
		    		// Find the matching namespace
		    		DataConfiguration dataConfiguration=null;
		    		for (int iConfig=0; iConfig < dataConfigurations.size(); iConfig++) {
		    			DataConfiguration candidate=(DataConfiguration)dataConfigurations.get(iConfig);
		    			if (candidate.getId()==filter.getConfigId()) {
		    				dataConfiguration=candidate;
		    				break;
		    			}
		    		}
		    		if (dataConfiguration==null) {
		    			throw new DatamodelException(AMSExceptionEnum.DF_UNDEFINED_DATACONFIGURATION_ID, new Serializable[]{new Long(filter.getConfigId())});
		    		}
		    		// Add the object to the namespace so that security policies can be enforced
		    		DataObject dataObject=new DataObject();
		    		dataObject.setId(filterId);
		    		dataObject.setNamespaceId(filter.getConfigId());
		    		dataObject.setTag(filter.getClass().getName()); // Fully qualified class name of object
		    		dao.addDataObject(dataObject);
		    		// Added the filter, now go add its constraints
		    		ArrayList fieldConstraints=filter.getFieldConstraints();
		    		// The index advances only after a successful insert. A failing insert throws
		    		// out of the loop, and the finally block then rolls back every filter added in
		    		// this call.
		    		for (int iFieldConstraint=0; iFieldConstraint < fieldConstraints.size(); ) {
		    			FieldConstraint fieldConstraint=(FieldConstraint)fieldConstraints.get(iFieldConstraint);
		    			LogicalField logicalField=logicalFields.getLogicalField(fieldConstraint.getLogicalFieldId());
		    			// Validate the constraint for a logical field
		    			logicalField.validateData(fieldConstraint.getExpression());
		    			// Use id of filter that was added
		    			fieldConstraint.setFilterId(filterId);
		    			try {
		    				dao.addFieldConstraint(fieldConstraint);
							iFieldConstraint++;
						} catch (AMSCheckedException e) {
							throw e;
						}
		    		}
				} else {
					// Return the existing filter
					Long filterId=new Long(existing.getId());
					
		    		result.add(filterId);
				}
			}
			dao.commitTransaction();
			okay=true;
		} finally {
			if (!okay) {
				dao.rollbackTransaction();
			}
		}

		return result;
	}


	/**
	 * Get the list of data filters from the database for a given user id, filtered by 
	 * configuration id. User parameters in the constraint expressions are replaced 
	 * with the user's id or login name.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @param userId User id to be used as the filter.
	 * @return List of data filters.
	 * @throws AMSCheckedException
	 */
	public ArrayList getDataFiltersForUser(Long dataConfigurationId, Long userId) throws AMSCheckedException {
		if(logger.isTraceEnabled())
			logger.trace("getDataFiltersForUser("+dataConfigurationId+","+userId+")...");
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getDataFiltersForUser(dataConfigurationId,userId);
			if(result!=null)
			{	//replace the user specific params
				String expression;
				for(int i=0;i<result.size();i++)
				{
					DataFilter dataFilter =(DataFilter) result.get(i);
					List fieldConstraints=dataFilter.getFieldConstraints();
					for(int j=0;j<fieldConstraints.size();j++)
					{
						FieldConstraint fieldConstraint=(FieldConstraint)fieldConstraints.get(j);
						expression=fieldConstraint.getExpression();
						if(logger.isDebugEnabled())
							logger.debug("expression= "+expression);
						// Only an expression equal to the whole placeholder is replaced.
						// Placeholders inside a longer expression are left as they are. For
						// example, "#user_id#" with userId 42 becomes "42".
						if(PARAM_FILTER_USER_ID.equals(expression)) {
							if(logger.isDebugEnabled())
								logger.debug("return userId "+userId);
							fieldConstraint.setExpression(""+userId);
						}
						if(PARAM_FILTER_USER_LOGIN.equals(expression)) {
							if(logger.isDebugEnabled())
								logger.debug("userLogin ?");
							try {
							// The login is looked up through UserManager. Any failure there is
							// logged and rethrown as AMSIOException.urlUnavailable.
							User user=UserManager.getInstance().getUser(userId);
							fieldConstraint.setExpression(user.getName());
							}catch (Exception ex) {
								logger.error("Error in getDataFiltersForUser()..Cause: "+ ex.getMessage(),ex);
								throw AMSIOException.urlUnavailable(ex);
							}
						}
					}
				}
				
			}
		} catch (AMSCheckedException e) {
			logger.error("Error in getDataFiltersForUser()..Cause: "+ e.getMessage(),e);
			throw e;
		}
		if(logger.isDebugEnabled())
			logger.debug("Result: "+result);
        return result;
	}
	/**
	 * Get the list of data filters from the database for a given user id, filtered by 
	 * configuration id. User parameters in the constraint expressions are replaced 
	 * with the given user id or user login.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @param userId User id to be used as the filter.
	 * @param userLogin User login to replace the login parameter with.
	 * @return List of data filters.
	 * @throws AMSCheckedException
	 */
	public ArrayList getDataFiltersForUserIdLogin(Long dataConfigurationId, Long userId, String userLogin) throws AMSCheckedException {
		if(logger.isTraceEnabled())
			logger.trace("Entering getDataFiltersForUserLogin("+dataConfigurationId+","+userId+","+userLogin+")...");
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getDataFiltersForUser(dataConfigurationId,userId);
			if(result!=null)
			{	//replace the user specific params
				String expression;
				for(int i=0;i<result.size();i++)
				{
					DataFilter dataFilter =(DataFilter) result.get(i);
					List fieldConstraints=dataFilter.getFieldConstraints();
					for(int j=0;j<fieldConstraints.size();j++)
					{
						FieldConstraint fieldConstraint=(FieldConstraint)fieldConstraints.get(j);
						// The expression is read once per constraint. Both checks compare that
						// original value, so a replaced id is never tested again as a login.
						expression=fieldConstraint.getExpression();
						if(logger.isDebugEnabled())
							logger.debug("Expression: "+expression);
						// With a null userId the id placeholder is kept unchanged.
						if(PARAM_FILTER_USER_ID.equals(expression)&&(userId!=null)) {
							if(logger.isDebugEnabled())
								logger.debug("return userId "+userId);
							fieldConstraint.setExpression(""+userId);
						}
						if(PARAM_FILTER_USER_LOGIN.equals(expression)) {
							if(logger.isDebugEnabled())
								logger.debug("return userLogin "+userLogin);
							fieldConstraint.setExpression(userLogin);
						}
					}
				}
				
			}
		} catch (AMSCheckedException e) {
			logger.error("Error in getDataFiltersForUser()..Cause: "+ e.getMessage(),e);
			throw e;
		}
		if(logger.isDebugEnabled())
			logger.debug("Result: "+result);
        return result;
	}

	/**
	 * Get the list of data filters from the database for a given configuration id.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @return List of data filters.
	 * @throws AMSCheckedException
	 */
	public ArrayList getDataFiltersForConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getDataFiltersForConfiguration(dataConfigurationId);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}


	/**
	 * Query the database for the list of data filters.
	 * @param dataConfigurationId Configuration id that contains the matching filters.
	 * @param query List of data filter query objects to filter the list.
	 * @return List of data filters matching the query.
	 * @throws AMSCheckedException
	 */
	public ArrayList queryDataFilters(Long dataConfigurationId,  ArrayList query) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		ArrayList result=null;
		try {
			result=dao.queryDataFilters(dataConfigurationId,query);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}
	
    /**
     * Return the matching data filter.
     * Candidates with the same constraint hash are checked with DataFilter.isMatch().
     * @param filter Filter to match against.
     * @return Matched data filter or null if no match is found.
     * @throws AMSCheckedException
     */
	public DataFilter queryDataFilter(DataFilter filter) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		ArrayList possibleMatches=null;
		DataFilter result=null;
		try {
			// The constraint hash only narrows the search within the filter's configuration. Equal
			// hashes alone do not prove a match.
			possibleMatches=dao.getDataFiltersByConstraintHash(filter.getConfigId(),filter.getConstraintHash());
			for (int i = 0; i < possibleMatches.size(); i++) {
				DataFilter candidate=(DataFilter)possibleMatches.get(i);
				if (candidate.isMatch(filter)) {
					result=candidate;
					break;
				}
			}
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}


	/**
	 * Remove the data filters from the database.
	 * Filter removal calls the DAO to remove the data filter's field constraints, its 
	 * assignments, the AMS data object for the filter, and the data filter itself.
	 * @param dataConfigurationId Configuration id of the namespace containing the data filters to be removed.
	 * @param dataFilterIds List of data filtere ids to be removed.
	 * @throws AMSCheckedException
	 */
	public void removeDataFilters(Long dataConfigurationId, ArrayList dataFilterIds) throws AMSCheckedException {
		boolean okay=false;
		// Get namespace id
		DataConfiguration dataConfiguration=getDataConfigurationById(dataConfigurationId);
		if (dataConfiguration==null) {
			throw new DatamodelException(AMSExceptionEnum.DF_UNDEFINED_DATACONFIGURATION_ID,new Serializable[]{dataConfigurationId});
		}
		long namespaceId=dataConfiguration.getId();
		// Remove filters
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
	    try{
	    	// For each filter, dependents are removed before the filter itself: constraints, then
	    	// assignments, then the data object, then the filter row. All filters in the list
	    	// commit together or roll back together.
	    	for (int i = 0; i < dataFilterIds.size(); i++) {
	    		Long dataFilterId=(Long)dataFilterIds.get(i);
	    		// Remove the field constraints
	    		dao.removeDataFilterFieldConstraints(dataFilterId);
	    		// Remove the assignments
	    		dao.removeDataObjectAssignments(namespaceId, dataFilterId);
	    		// Remove the filter as an AMS object
	    		dao.removeDataObject(namespaceId, dataFilterId);
	    		// Remove the filter itself
	    		dao.removeDataFilter(dataConfigurationId, dataFilterId);
	    	}
			dao.commitTransaction();
			okay=true;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
	    
	}

	/**
	 * Get referenced field ids for a specific data configuration set.
	 * A referenced field id is an internal reference to an external data source that is 
	 * associated with data constraints used to define data filters.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @return List of referenced field ids.
	 * @throws AMSCheckedException
	 */
	public ArrayList getReferencedFieldIds(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getReferencedFields(dataConfigurationId);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}


	/**
	 * Get referenced field values from the internal identifiers.
	 * A referenced field id is an internal reference to an external data source that is 
	 * associated with data constraints used to define data filters.
	 * A null query is treated as an empty one.
	 * @param dataConfigurationId Configuration id to be used as the filter.
	 * @param query List of query objects containing the referenced field ids.
	 * @return List of referenced field objects.
	 * @throws AMSCheckedException
	 */
	public ArrayList getReferencedFieldValues(Long dataConfigurationId, ArrayList query) throws AMSCheckedException {
		if (query==null) {
			query=new ArrayList();
		}
		DataFilteringDao dao=getDataFilteringDao();
		ArrayList result=null;
		try {
			result=dao.getReferencedFieldValues(dataConfigurationId,query);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}


	/**
	 * Add logical fields.
	 * Adds each logical field whose name is not found in the database and returns its new id, 
	 * or returns the id of the existing logical field with the same name.
	 * @param logicalFields List of logical field objects to be added.
	 * @return List of logical field ids.
	 * @throws AMSCheckedException
	 */
	public ArrayList addLogicalFields(ArrayList logicalFields) throws AMSCheckedException {
		ArrayList result=new ArrayList();
		boolean okay=false;
		DataFilteringDao dao=getDataFilteringDao();

		// Generate a list of names
		ArrayList names=new ArrayList();
		for (int i = 0; i < logicalFields.size(); i++) {
			names.add(((LogicalField)logicalFields.get(i)).getName());
		}

		// If the list is non-empty do the external query
		ArrayList existingList=null;
		// Existing names are fetched in a single query before the transaction. An empty input
		// skips the query entirely.
		if (names.size()>0) {
			existingList=dao.getLogicalFieldsByName(names); // External query
		} else {
			existingList=new ArrayList(); // Empty list
		}

		// Generate a search map in memory
		HashMap existingMap=new HashMap();
		for (int i = 0; i < existingList.size(); i++) {
			existingMap.put(((LogicalField)existingList.get(i)).getName(),existingList.get(i));
		}

		// Start transaction, add missing fields
		dao.startTransaction();
		try{
			// Add the logical fields that don't exist yet
			int i=0;
	    	// All new fields are inserted in one transaction, so one failure rolls back every
	    	// field added in this call.
	    	for (; i < logicalFields.size(); i++) {
	    		LogicalField logicalField=(LogicalField)logicalFields.get(i);
	    		// Check to see if the logical field exists in database
	    		try {
	    			LogicalField existing=(LogicalField)existingMap.get(logicalField.getName());
	    			if (existing!=null) {
	    				result.add(new Long(existing.getId()));
	    			} else {
	    				// Logical field doesn't exist, add it
	    				Long newId=dao.addLogicalField(logicalField);
	    				result.add(newId); // Returns id to assign
	    			}
	    		} catch (AMSCheckedException e) {
	    			throw e;
	    		}
	    	}
	    	// Everything added okay
	    	dao.commitTransaction();
			okay=true;
	      } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }

		return result;
	}


	/**
	 * Get the list of logical fields from the database for a given list of ids.
	 * @param logicalFieldIds List of ids to be matched for returning logical fields.
	 * @return List of logical fields.
	 * @throws AMSCheckedException
	 */
	public ArrayList getLogicalFieldsById(ArrayList logicalFieldIds) throws AMSCheckedException {
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getLogicalFieldsById(logicalFieldIds);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}
	

	/**
	 * Get the list of logical fields from the database for a given list of user-provided names.
	 * The source for a logical field's name is provided when a field is added to the database.
	 * @param logicalFieldNames List of names to be matched for returning logical fields.
	 * @return List of logical fields.
	 * @throws AMSCheckedException
	 */
	public ArrayList getLogicalFieldsByName(ArrayList logicalFieldNames) throws AMSCheckedException {
		ArrayList result=null;
		try {
			result=getDataFilteringDao().getLogicalFieldsByName(logicalFieldNames);
		} catch (AMSCheckedException e) {
			throw e;
		}
		
        return result;
	}
	
	
	/**
	 * Remove the logical fields from the database by id.
	 * @param logicalFieldIds List of logical field ids to be removed.
	 * @throws AMSCheckedException
	 */
	public void removeLogicalFields(ArrayList logicalFieldIds) throws AMSCheckedException {
		boolean okay=false;
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
	    try{
	    	for (int i = 0; i < logicalFieldIds.size(); i++) {
	    		Long logicalFieldId=(Long)logicalFieldIds.get(i);
	    		dao.removeLogicalField(logicalFieldId);
	    	}
			dao.commitTransaction();
			okay=true;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
	    
	}


	/**
	 * This call does nothing.
	 * @param logicalFields Dummy value.
	 * @throws AMSCheckedException
	 */
	public void updateLogicalFields(ArrayList logicalFields) throws AMSCheckedException {
		// Nothing updated for this method
	}


	/**
	 * Add a data table to the database and return the associated data table id.
	 * @param dataTable Data table being added.
	 * @return ID associated with the logical table.
	 * @throws AMSCheckedException
	 */
	public Long addDataTable(DataTable dataTable) throws AMSCheckedException {
		boolean okay=false;
		Long result=null;
		DataTable existing=null;
		try {
			existing=getDataTableByName(dataTable.getName());
		} catch (AMSCheckedException e) {
			// No matching table found, add it
		}
		if (existing!=null) {
			if (existing.isMatch(dataTable)) {
				// Duplicate exists
				return new Long(existing.getId());
			} else {
				throw new DatamodelException(AMSExceptionEnum.DF_REDEFINE_NOT_ALLOWED,new Serializable[]{dataTable.getName()});
			}
		}

		// Insert the new line
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
		try{
			result=dao.addDataTable(dataTable);
			// Now add the fields
			ArrayList tableFields=dataTable.getFields();
			for (int i=0; i<tableFields.size(); ) {
				TableField tableField=(TableField)tableFields.get(i);
				// Each field is tied to the new table id before it is inserted. The index advances
				// only after a successful insert.
				tableField.setTableId(result);
	    		try {
	    			dao.addTableField(tableField);
	    			i++;
	    		} catch (AMSCheckedException e) {
	    			throw e;
	    		}
			}
			dao.commitTransaction();
			okay=true;
		} finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }

        // Reached only after a commit. A failure throws after the rollback instead of returning
        // null.
        return result; // Returns only on okay commits
	}



	/**
	 * Get a table record for a logical table by using the logical table name.
	 * @param dataTableName Logical name of the table being searched for.
	 * @return Table object.
	 * @throws AMSCheckedException
	 */
	public DataTable getDataTableByName(String dataTableName) throws AMSCheckedException {
		DataTable result=null;
		try {
			result=getDataFilteringDao().getDataTableByName(dataTableName);
		} catch (AMSCheckedException e) {
			throw e;
		}

        return result;
	}


	/**
	 * Get a table record for a logical table by using the numeric table id.
	 * @param dataTableId ID of the table being searched for.
	 * @return Table object.
	 * @throws AMSCheckedException
	 */
	public DataTable getDataTableById(Long dataTableId) throws AMSCheckedException {
		DataTable result=null;
		try {
			result=getDataFilteringDao().getDataTableById(dataTableId);
		} catch (AMSCheckedException e) {
			throw e;
		}

        return result;
	}
	

	/**
	 * Remove the data table from the database by logical name.
	 * Table removal calls the DAO to remove the data table and the data table's fields.
	 * @param tableName Logical name of the data table to be removed.
	 * @throws AMSCheckedException
	 */
	public void removeDataTable(String tableName) throws AMSCheckedException {
		boolean okay=false;
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
	    try{
			// Fields are removed before the table row, both by the table's logical name and in one
			// transaction.
			dao.removeDataTableFields(tableName);
			dao.removeDataTable(tableName);
			dao.commitTransaction();
			okay=true;
	    } catch (AMSCheckedException e) {
	      	throw e;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
	    
	}


	/**
	 * @param dataTable Not used for this method.
	 * @throws AMSCheckedException
	 */
	public void updateDataTable(DataTable dataTable) throws AMSCheckedException {
		// Nothing updated for this method
	}


	/**
	 * Add an audience to the database and return the associated audience id.
	 * @param audience Audience being added.
	 * @return ID associated with the audience.
	 * @throws AMSCheckedException
	 */
	public Long addAudience(Audience audience) throws AMSCheckedException {
		boolean okay=false;
		Long result=null;
		Audience existing=null;
		try {
			existing=getAudienceByName(audience.getName());
		} catch (AMSCheckedException e) {
			// No matching audience found, add it
		}
		if (existing!=null) {
			if (existing.isMatch(audience)) {
				// Duplicate exists
				return new Long(existing.getId());
			} else {
				throw new DatamodelException(AMSExceptionEnum.DF_REDEFINE_NOT_ALLOWED,new Serializable[]{audience.getName()});
			}
		}

		// Insert the new line
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
		try{
			result=dao.addAudience(audience);
			// Now add the fields
			ArrayList fields=audience.getFields();
			// A null field list is allowed and adds an audience with no fields.
			for (int i=0; fields!=null && i<fields.size(); ) {
				AudienceField field=(AudienceField)fields.get(i);
				// Each field is tied to the new audience id before it is inserted. The index
				// advances only after a successful insert.
				field.setAudienceId(result);
	    		try {
	    			dao.addAudienceField(field);
	    			i++;
	    		} catch (AMSCheckedException e) {
					throw e;
	    		}
			}
			dao.commitTransaction();
			okay=true;
		} finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }

        return result; // Returns only on okay commits
	}
	
	
	/**
	 * Get an audience record for an audience by using the audience name.
	 * @param audienceName Name of the audience being searched for.
	 * @return Audience object.
	 * @throws AMSCheckedException
	 */
	public Audience getAudienceByName(String audienceName) throws AMSCheckedException {
		Audience result=null;
		try {
			result=getDataFilteringDao().getAudienceByName(audienceName);
		} catch (AMSCheckedException e) {
			throw e;
		}

        return result;
	}


	/**
	 * Get an audience record for an audience by using the audience id.
	 * @param audienceId Id of the audience being searched for.
	 * @return Audience object.
	 * @throws AMSCheckedException
	 */
	public Audience getAudienceById(Long audienceId) throws AMSCheckedException {
		Audience result=null;
		try {
			result=getDataFilteringDao().getAudienceById(audienceId);
		} catch (AMSCheckedException e) {
			throw e;
		}

        return result;
	}


	/**
	 * Remove an audience and its fields from the database by using the audience name.
	 * @param audienceName Name of the audience being removed.
	 * @throws AMSCheckedException
	 */
	public void removeAudience(String audienceName) throws AMSCheckedException {
		boolean okay=false;
		DataFilteringDao dao=getDataFilteringDao();
		dao.startTransaction();
	    try{
			// Fields are removed before the audience row, both in one transaction.
			dao.removeAudienceFields(audienceName);
			dao.removeAudience(audienceName);
			dao.commitTransaction();
			okay=true;
	    } catch (AMSCheckedException e) {
	      	throw e;
	    } finally {
	    	if (!okay) {
	    		dao.rollbackTransaction();
	    	}
	    }
	    
	}


	/**
	 * @param audience Not used for this method.
	 * @throws AMSCheckedException
	 */
	public void updateAudience(Audience audience) throws AMSCheckedException {
		// Nothing updated for this method
	}


	/**
	 * Associate an audience and table with a configuration id.
	 * An existing association is accepted as long as the same configuration is supplied with the call.
	 * @param audienceId ID of the audience.
	 * @param tableId ID of the table.
	 * @param configId Configuration id used to assign permissions to filtered data.
	 * @throws AMSCheckedException
	 */
	public void addAudienceTable(Long audienceId, Long tableId, Long configId) throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		try {
			// Get the audience-table configuration
			long existing=dao.getAudienceTableConfigIdById(audienceId,tableId);
			// Re-adding the same pair with the same configuration id does nothing. A different
			// configuration id throws DF_REDEFINE_NOT_ALLOWED.
			if (existing==configId.longValue()) {
				// Duplicate exists
				return;
			} else {
				throw new DatamodelException(AMSExceptionEnum.DF_REDEFINE_NOT_ALLOWED,new Serializable[]{"("+audienceId+", "+tableId+")"});
			}
		} catch (UndefinedAudienceTableException e) {
			// Pair doesn't exist
		}
		
		// Make the association
		try {
			// This single insert runs without an explicit transaction.
			dao.addAudienceTableConfigId(audienceId,tableId,configId);
		} catch (AMSCheckedException e) {
		      throw e;
		}
	}


	/**
	 * Get an audience-table configuration identifier by using the audience name and table name.
	 * @param audienceName Name of the audience.
	 * @param tableName Name of the table.
	 * @return Configuration identifier that is stored with the audience-table association.
	 * @throws AMSCheckedException
	 */
	public long getAudienceTableConfigIdByName(String audienceName, String tableName) throws AMSCheckedException {
		long result;
		try {
			result=getDataFilteringDao().getAudienceTableConfigIdByName(audienceName,tableName);
		} catch (AMSCheckedException e) {
			throw e;
		}

        return result;
	}


	/**
	 * Remove an audience-table configuration by using the audience name and table name.
	 * @param audienceName Name of the audience.
	 * @param tableName Name of the table.
	 * @throws AMSCheckedException
	 */
	public void removeAudienceTable(String audienceName, String tableName) throws AMSCheckedException {
		try {
			getDataFilteringDao().removeAudienceTableConfig(audienceName, tableName);
		} catch (AMSCheckedException e) {
			throw e;
		}
	}


	/**
	 * Get the SQL where string that the user logging in has to be associated with.
	 * @param userName User that is logging in.
	 * @param tableName Table name to be used for looking up the data table, audience table, and configuration ID.
	 * @param audienceName Audience name to be used for finding the data filters.
	 * @param logicalTableName Logical table name to be used for setting the reference in the SQL statement.
	 * @return SQL where string for the user.
	 * @throws AMSCheckedException
	 */
	public String getLogicalWhereClauseForUser(String userName, String tableName, String audienceName, String logicalTableName) throws AMSCheckedException {
		
		DataTable table=getDataTableByName(tableName); // Table to be queried
		long configId=getAudienceTableConfigIdByName(audienceName,tableName); // Configuration id to be queried
		// Get the user id for a user name
		UserIdLookup userIdLookup=new UserIdLookup();
		// The user name is turned into an id so that user placeholders in constraints can be
		// resolved by getDataFiltersForUser.
		long userId=userIdLookup.getUserId(userName);
		// Get list of data filters from the database
		List dataFilters=getDataFiltersForUser(new Long(configId),new Long(userId)); // List of filters to apply
		// Only the logical fields that the table references are loaded, for use by the builder.
		ArrayList logicalFieldIds=table.getLogicalFieldIds(); // Field ids to load
		List logicalFields=getLogicalFieldsById(logicalFieldIds); // Field objects needed at runtime
		WhereClauseBuilder builder=new WhereClauseBuilder(dataFilters, table, logicalFields);
		// Set the logical table name to something else, if necessary
		builder.setLogicalTableName(logicalTableName);
		return builder.getWhereClause();
	}


	/**
	 * Get the list of data tables from the database.
	 * @return List of data table objects.
	 * @throws AMSCheckedException
	 */
	public ArrayList getDataTables() throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		// Do the work
		if (logger.isDebugEnabled()) {
			logger.debug("retrieving data tables list from database.");
		}
		return dao.getDataTables();
	}


	/**
	 * Get the list of logical fields from the database.
	 * @return List of logical field objects.
	 * @throws AMSCheckedException
	 */
	public ArrayList getLogicalFields() throws AMSCheckedException {
		DataFilteringDao dao=getDataFilteringDao();
		
		if (logger.isDebugEnabled()) {
			logger.debug("retrieving logical field list from database.");
		}
		return dao.getLogicalFields();
    }
	
	/**
	 * Get the list of audience-table configuration ids from the database.
	 * @return List of audience configurations
	 * @throws AMSCheckedException
	 */
	public ArrayList getAudienceTableConfigId() throws AMSCheckedException {
		DataFilteringDao dao = getDataFilteringDao();
		
		if (logger.isDebugEnabled()) {
			logger.debug("retrieving configuration id list from database.");
		}
		return dao.getAudienceTableConfigId();
	}

	public ArrayList getColumnNamesForCustomerTableToBeFiltered(String tableName)throws AMSCheckedException{
		DataFilteringDao dao=getDataFilteringDao();
		if (logger.isDebugEnabled()) {
			logger.debug("retrieving getColumnNamesForCustomerTableToBeFiltered list from database.");
		}
		return dao.getColumnNamesForCustomerTable(tableName);
		
	}
	
	
	public ArrayList getListOfFilteredEntities(String logicalFieldId,ArrayList expr) throws AMSCheckedException{
		DataFilteringDao dao=getDataFilteringDao();
		if (logger.isDebugEnabled()) {
			logger.debug("retrieving getListOfFilteredEntities list from database.");
		}
		return dao.getListOfFilteredEntities(logicalFieldId,expr);
		
	}
}
