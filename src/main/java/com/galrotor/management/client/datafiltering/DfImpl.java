package com.galrotor.management.client.datafiltering;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Implements the interfaces to perform operations (CRUD) on the data configuration, data filter, 
 * logical fields, assignments, etc that uses AMS web module. 
 */
public class DfImpl implements DfInterface {

	private final DfInvoker invoker;

	public DfImpl(URL url) {
		
		//createInvoker creates a new DfInvoker that sends the requests of the invoke methods to the given URL
		invoker = DfInvoker.createInvoker(url);		
	}

	public static final Class[] INIT_SIGNATURE = new Class[] { String.class, Properties.class };

	protected void classifyFault(Throwable oops) throws AMSCheckedException, RuntimeException {

		Throwable cause = oops.getCause();

		if (cause instanceof RemoteException) { // rmi fault, strange...
			cause = ((RemoteException) cause).detail;
		}

		if (cause == null) {
			throw new RuntimeException(oops);
		}

		if (cause instanceof AMSCheckedException) {
			throw (AMSCheckedException) cause;
		}

		if (cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		}
		
		throw new RuntimeException(cause);
	}

//-------------------------------------------------------------------------------------------
//"SIMPLE" CRUD OPERATIONS	
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public Long addDataConfiguration(DataConfiguration dataConfiguration) throws AMSCheckedException {
		Long result = null;

		try {
			Object[] args = new Object[] { dataConfiguration };
			result = (Long) invoker.invoke("addDataConfiguration", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getDataConfigurations() throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] {};
			result = (java.util.ArrayList) invoker.invoke("getDataConfigurations", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public DataConfiguration getDataConfigurationById(Long dataConfigurationId) throws AMSCheckedException {
		DataConfiguration result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId };
			result = (DataConfiguration) invoker.invoke("getDataConfigurationById", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */

	public DataConfiguration getDataConfigurationByName(String dataConfigurationName) throws AMSCheckedException {
		DataConfiguration result = null;

		try {
			Object[] args = new Object[] { dataConfigurationName };
			result = (DataConfiguration) invoker.invoke("getDataConfigurationByName", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */

	public void removeDataConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		try {
			Object[] args = new Object[] { dataConfigurationId };
			invoker.invoke("removeDataConfiguration", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}

	}
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public void updateDataConfiguration(DataConfiguration dataConfiguration) throws AMSCheckedException {
		try {
			Object[] args = new Object[] { dataConfiguration };
			invoker.invoke("updateDataConfiguration", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
	}

//-------------------------------------------------------------------------------------------
// ASSIGNMENTS	

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public Long addAssignments(ArrayList assignments) throws AMSCheckedException {
		Long result = new Long(0L);

		try {
			Object[] args = new Object[] { assignments };
			result = (Long) invoker.invoke("addAssignments", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getAssignmentsForConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId };
			result = (java.util.ArrayList) invoker.invoke("getAssignmentsForConfiguration", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList queryAssignments(Long dataConfigurationId, ArrayList query) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, query };
			result = (java.util.ArrayList) invoker.invoke("queryAssignments", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getAssignmentsForDataFilter(Long dataConfigurationId, DataFilter dataObject)
			throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, dataObject };
			result = (java.util.ArrayList) invoker.invoke("getAssignmentsForDataFilter", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getAssignmentsForUser(Long dataConfigurationId, Long userId) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, userId };
			result = (java.util.ArrayList) invoker.invoke("getAssignmentsForUser", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getAssignmentsForUserGroup(Long dataConfigurationId, Long group) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, group };
			result = (java.util.ArrayList) invoker.invoke("getAssignmentsForUserGroup", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public Boolean isAssigned(Long dataConfigurationId, Long objectId, Long principalId, Integer principalType)
			throws AMSCheckedException {
		Boolean result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, objectId, principalId, principalType };
			result = (Boolean) invoker.invoke("isAssigned", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public void removeAssignments(Long dataConfigurationId, ArrayList assignments) throws AMSCheckedException {
		try {
			Object[] args = new Object[] { dataConfigurationId, assignments };
			invoker.invoke("removeAssignments", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}

	}

//-------------------------------------------------------------------------------------------
// Data Filter 
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList addDataFilters(ArrayList dataFilterList) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataFilterList };
			result = (java.util.ArrayList) invoker.invoke("addDataFilters", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getDataFiltersForUser(Long dataConfigurationId, Long userId) throws AMSCheckedException  {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, userId};
			result = (java.util.ArrayList) invoker.invoke("getDataFiltersForUser", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */	
	public ArrayList getDataFiltersForUserIdLogin(Long dataConfigurationId, Long userId, String userLogin) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, userId, userLogin };
			result = (java.util.ArrayList) invoker.invoke("getDataFiltersForUserIdLogin", args);
		} catch (Throwable e) {
			classifyFault(e);
		}
		
		return result;
	}
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getDataFiltersForConfiguration(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId };
			result = (java.util.ArrayList) invoker.invoke("getDataFiltersForConfiguration", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList queryDataFilters(Long dataConfigurationId, ArrayList expr) throws AMSCheckedException {
		if (expr == null) {
			expr = new ArrayList();
		}
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, expr };
			result = (java.util.ArrayList) invoker.invoke("queryDataFilters", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}


	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public DataFilter queryDataFilter( DataFilter dataFilter) throws AMSCheckedException {
		if (dataFilter == null) {
			return null;
		}
		DataFilter result = null;

		try {
			Object[] args = new Object[] { dataFilter };
			result = (DataFilter) invoker.invoke("queryDataFilter", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public Boolean isDataFilterDefined(Long dataConfigurationId, DataFilter dataFilter) throws AMSCheckedException {
		if (dataFilter == null) {
			return Boolean.FALSE ;
		}
		Boolean result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, dataFilter };
			result = (Boolean) invoker.invoke("isDataFilterDefined", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		return result;
	}
	

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public void removeDataFilters(Long dataConfigurationId, ArrayList dataFilters) throws AMSCheckedException {
		try {
			Object[] args = new Object[] { dataConfigurationId, dataFilters };
			invoker.invoke("removeDataFilters", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
	}

//=========================================================================================================
// COMPLEX OPERATIONS	
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getReferencedFieldIds(Long dataConfigurationId) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId };
			result = (ArrayList) invoker.invoke("getReferencedFieldIds", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		
		return result;
	}	

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getReferencedFieldValues(Long dataConfigurationId, ArrayList list) throws AMSCheckedException {
		ArrayList result = null;

		try {
			Object[] args = new Object[] { dataConfigurationId, list };
			result = (ArrayList) invoker.invoke("getReferencedFieldValues", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		
		return result;
	}	

//========================================================================================================	
//	-------------------------------------------------------------------------------------------
//	LOGICAL FIELD/ LOGICAL ATTRIBUTE		
	
	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 * The returned ids are set on the given logical fields.
	 */
	public ArrayList addLogicalFields(ArrayList logicalFields) throws AMSCheckedException  {
		ArrayList newIds = null;		
		try {			
			Object[] args = new Object[] { logicalFields };		
			newIds = (ArrayList) invoker.invoke("addLogicalFields", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}

		for ( int i = 0; i < logicalFields.size(); i++) {
			LogicalField lf = (LogicalField)logicalFields.get(i); 
			Long id = (Long)newIds.get(i);
			lf.setId(id);
		}
		
		return newIds;
	}

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getLogicalFieldsById(ArrayList logicalFieldIds) throws AMSCheckedException {		
		ArrayList result = null;
		
		try {
			Object[] args = new Object[] { logicalFieldIds };
			result = (java.util.ArrayList) invoker.invoke("getLogicalFieldsById", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
		
		return result;
	}	

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */
	public ArrayList getLogicalFieldsByName(ArrayList logicalFieldNames) throws AMSCheckedException {		
		ArrayList result = null;
		
		try {
			Object[] args = new Object[] { logicalFieldNames };
			result = (java.util.ArrayList) invoker.invoke("getLogicalFieldsByName", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}

		if (result == null){
			result = new ArrayList(); 
		}
		
		return result;
	}		

	/**
	 * Uses invoker's invoke method to perform the operation.
	 * The POST method with content-type "application/java-serialized-object" is used for request.
	 */

	public void removeLogicalFields(ArrayList logicalFieldIds) throws AMSCheckedException {
		
		try {
			Object[] args = new Object[] { logicalFieldIds };
			invoker.invoke("removeLogicalFields", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
	}

	public void updateLogicalFields(ArrayList logicalFields) throws AMSCheckedException {
		
	}
		
//	-------------------------------------------------------------------------------------------
//	DATA TABLES
	/** Uses invoker invoke method to add data table metadata to the data filtering repository. 
     */    
	public Long addDataTable(DataTable dataTable) throws AMSCheckedException {		
		Long result = null;
		
		try {
			Object[] args = new Object[] { dataTable };
			result = (java.lang.Long) invoker.invoke("addDataTable", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}
									
		return result;
	}	
	
    /** Uses invoker invoke method to get data table metadata. 
     */
		public DataTable getDataTableByName(String tableName) throws AMSCheckedException {
			DataTable result = null;
			
			try {
				Object[] args = new Object[] { tableName };
				result = (DataTable)invoker.invoke("getDataTableByName", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}

			return result;
		}
		
	    /** Uses invoker invoke method to get data table metadata. 
	     */
			public DataTable getDataTableById(Long tableId) throws AMSCheckedException {
				DataTable result = null;
				
				try {
					Object[] args = new Object[] { tableId };
					result = (DataTable)invoker.invoke("getDataTableById", args);
				} catch (Exception excp) {
					classifyFault(excp);
				}
				
				return result;
			}
		

   /** Uses invoker invoke method delete data table metadata. 
    */	
	public void removeDataTable(String tableName) throws AMSCheckedException {

		try {
			Object[] args = new Object[] { tableName };
			invoker.invoke("removeDataTable", args);
		} catch (Exception excp) {
			classifyFault(excp);
		}	
	}

	/** Uses invoker invoke method to update data table metadata. 
	 */
			public void updateDataTable(DataTable dataTable) throws AMSCheckedException{
				
				try {
					Object[] args = new Object[] { dataTable };
					invoker.invoke("updateDataTable", args);
				} catch (Exception excp) {
					classifyFault(excp);
				}			
			}
	
//	-------------------------------------------------------------------------------------------
//	AUDIENCES	

	/** Uses invoker invoke method to add audience metadata to the data filtering repository. 
	 */  
	public Long addAudience(Audience audience) throws AMSCheckedException {		
			Long result = null;
			
			try {
				Object[] args = new Object[] { audience };
				result = (java.lang.Long) invoker.invoke("addAudience", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}										
			return result;
		}	
		
		public Audience getAudienceByName(String audienceName) throws AMSCheckedException {
			Audience result = null;
			
			try {
				Object[] args = new Object[] { audienceName };
				result = (Audience)invoker.invoke("getAudienceByName", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}											
			return result;
		}
		
		
		public Audience getAudienceById(Long audienceId) throws AMSCheckedException {
			Audience result = null;			
			
			try {
				Object[] args = new Object[] { audienceId };
				result = (Audience)invoker.invoke("getAudienceById", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}											
			return result;
		}
	
		public void removeAudience(String audienceName) throws AMSCheckedException {
			try {
				Object[] args = new Object[] { audienceName };
				invoker.invoke("removeAudience", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}
		}

		public void updateAudience(Audience audience) throws AMSCheckedException {
			try {
				Object[] args = new Object[] { audience };
				invoker.invoke("updateAudience", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}
		}

		
//		-------------------------------------------------------------------------------------------
//		AUDIENCE TABLES	
		public void addAudienceTable(Long audienceId, Long tableId, Long configId) throws AMSCheckedException {
			try {
				Object[] args = new Object[] { audienceId, tableId, configId };
				invoker.invoke("addAudienceTable", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}
		}	
	
		public long getAudienceTableConfigIdByName(String audienceName, String tableName) throws AMSCheckedException {
			Long configId = null;
			
			try {
				Object[] args = new Object[] { audienceName, tableName};
				configId = (Long)invoker.invoke("getAudienceTableConfigIdByName", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}

			return configId;

		}		
		
		
		public void removeAudienceTable(String audienceName, String tableName) throws AMSCheckedException {
			try {
				Object[] args = new Object[] { audienceName, tableName };
				invoker.invoke("removeAudienceTable", args);
			} catch (Exception excp) {
				classifyFault(excp);
			}
		}
		
		
		public ArrayList getAudienceTableConfigId() throws AMSCheckedException {			
			ArrayList result = null;
			
			try {
				result = (java.util.ArrayList) invoker.invoke("getAudienceTableConfigId", null);
			} catch (Exception excp) {
				classifyFault(excp);
			}
										
			return result;
		}	
		
		
		
		
		public ArrayList getLogicalFields() throws AMSCheckedException {			
			ArrayList result = null;
			
			try {
				result = (java.util.ArrayList) invoker.invoke("getLogicalFields", null);
			} catch (Exception excp) {
				classifyFault(excp);
			}
										
			return result;
		}	
		
		public ArrayList getDataTables() throws AMSCheckedException {			
			ArrayList result = null;			
			
			try {
				result = (ArrayList) invoker.invoke("getDataTables", null);
			} catch (Exception excp) {
				classifyFault(excp);
			}
			
			return result;
		}	
		
		
// ---------------- SCU operations ---------------------------------------------//
	/** Uses invoker invoke method to get column names for a table specified by a user.
     */  		
		public ArrayList getColumnNamesForCustomerTableToBeFiltered(String tableName) throws AMSCheckedException {
			ArrayList result = null;
						
			try {				
				Object[] args = new Object[] { tableName };
				result = (ArrayList) invoker.invoke("getColumnNamesForCustomerTableToBeFiltered", args);
			} catch (Throwable e) {
				classifyFault(e);
			}
			
			return result;
		}				
		
		
 	/** Uses invoker invoke method to get list of filtered values.
     */  		
 		public ArrayList getListOfFilteredEntities(String logicalFieldId, ArrayList dataFilterList) throws AMSCheckedException  {
			ArrayList result = null;
		
			try {
				Object[] args = new Object[] { logicalFieldId, dataFilterList };				
				result = (ArrayList) invoker.invoke("getListOfFilteredEntities", args);
			} catch (Throwable e) {
				classifyFault(e);
			}
			
			return result;
		}	
	
}
