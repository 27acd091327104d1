package com.galrotor.management.common.datafiltering;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceNameException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedAudienceTableException;
import com.galrotor.management.common.datafiltering.exceptions.UndefinedDataTableNameException;
import com.galrotor.management.common.datafiltering.objectmodel.Audience;
import com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration;
import com.galrotor.management.common.datafiltering.objectmodel.DataFilter;
import com.galrotor.management.common.datafiltering.objectmodel.DataTable;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.util.ArrayList;

/**
 * This interface is the public interface to the Datafiltering system.<br></br>
 * Methods absent from this interface are not meant to be public APIs.
 */
public interface DfInterface {
    /**
     * Adds a data configuration into the system.
     * 
     * @param dataConfiguration the data configuration which needs to be added
     * @return Long - the new data configuration id if successful
     */
    public Long addDataConfiguration(DataConfiguration dataConfiguration) throws AMSCheckedException;

    /**
     * Retrieves a data configuration by id.<br></br>
     * The DataConfiguration returned will be complete with every internal
     * object and collection it is composed of.
     * 
     * @param dataConfigurationId the data configuration id
     * @return DataConfiguration the retrieved DataConfiguration
     */
    public DataConfiguration getDataConfigurationById(Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Retrieves a data configuration by name.<br></br>
     * The DataConfiguration returned will be complete with every internal
     * object and collection it is composed of.
     * 
     * @param dataConfigurationName the data configuration name
     * @return DataConfiguration the retrieved DataConfiguration
     */
    public DataConfiguration getDataConfigurationByName(String dataConfigurationName) throws AMSCheckedException;

    /**
     * Retrieves every data configuration stored in the system
     * 
     * @return ArrayList all the available DataConfigurations
     */
    public ArrayList getDataConfigurations() throws AMSCheckedException;

    /**
     * Removes a data configuration from the system.
     * 
     * @param dataConfigurationId the data configuration id
     */
    public void removeDataConfiguration(Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Updates a data configuration in the system.
     * 
     * @param dataConfiguration the data configuration to be updated
     */
    public void updateDataConfiguration(DataConfiguration dataConfiguration) throws AMSCheckedException;

    /**
     * Assigns a group of DataFilters (and implicitly Fields) to a group of
     * Users or User Groups.
     * 
     * @param assignments the Assignments to be added, unique set of User or
     *            User Group
     * @return Long the Filter assignments ID if successful
     */
    public Long addAssignments(ArrayList assignments) throws AMSCheckedException;

    /**
     * Retrieves the Filter Assignments for a specified DataConfiguration.
     * 
     * @param dataConfigurationId the data configuration id
     * @return ArrayList the retrieved Assignments
     */
    public ArrayList getAssignmentsForConfiguration(Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Retrieves the Filter Assignments for a specified DataFilter.
     * 
     * @param dataConfigurationId the data configuration id
     * @param dataFilter the DataFilter
     * @return ArrayList the retrieved Assignments
     */
    public ArrayList getAssignmentsForDataFilter(Long dataConfigurationId, DataFilter dataFilter) throws AMSCheckedException;

    /**
     * Retrieves the Filter Assignments for a specified User.
     * 
     * @param dataConfigurationId the data configuration id
     * @param userId the User for which to retrieve Assignments
     * @return ArrayList the retrieved Assignments
     */
    public ArrayList getAssignmentsForUser(Long dataConfigurationId, Long userId) throws AMSCheckedException;

    /**
     * Retrieves the Filter Assignments for a specified User Group.
     * 
     * @param dataConfigurationId the data configuration id
     * @param userGroupId the User Group for which to retrieve Assignments
     * @return ArrayList the retrieved Assignments
     */
    public ArrayList getAssignmentsForUserGroup(Long dataConfigurationId, Long userGroupId) throws AMSCheckedException;

    /**
     * Verifies whether a User or a User Group is assigned or not to a specified
     * DataConfiguration.
     * 
     * @param dataConfigurationId the data configuration
     * @param userId the User to check
     * @param userGroupId the User Group to check
     * @param assignmentType the assignment type
     * @return Boolean whether the User or User Group is assigned
     */
    public Boolean isAssigned(Long dataConfigurationId,
            Long userId,
            Long userGroupId,
            Integer assignmentType) throws AMSCheckedException;

    /**
     * Removes Filter Assignments from a specified DataConfiguration.
     * 
     * @param dataConfigurationId the data configuration id
     * @param assignments the assignments to be removed
     */
    public void removeAssignments(Long dataConfigurationId, ArrayList assignments) throws AMSCheckedException;

    /**
     * Adds data filters into the system.
     * 
     * @param list the dataFilters which need to be added (could also be an
     *            ArrayList of one DataFilter)
     * @return ArrayList the result of the addition
     */
    public ArrayList addDataFilters(ArrayList list) throws AMSCheckedException;

    /**
     * Retrieves the DataFilters for a specified user.
     * 
     * @param dataConfigurationId the data configuration id
     * @param audienceId id of audience to filter with. might be null
     * @return ArrayList the retrieved DataFilters
     */
    public ArrayList getDataFiltersForUser(Long dataConfigurationId, Long audienceId) throws AMSCheckedException;

    /**
     * Retrieves the DataFilters for a specified user login name.
     * 
     * @param dataConfigurationId the data configuration id
     * @param audienceId id of audience to filter with. might be null
     * @param userLogin user login name. might be null
     * @return ArrayList the retrieved DataFilters
     */
    public ArrayList getDataFiltersForUserIdLogin(Long dataConfigurationId, Long audienceId, String userLogin) throws AMSCheckedException;

    /**
     * Retrieves all the DataFilters for a specified DataConfiguration.
     * 
     * @param dataConfigurationId the data configuration id
     * @return ArrayList the retrieved DataFilters
     */
    public ArrayList getDataFiltersForConfiguration(Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Retrieves a group of DataFilters according to the queries passed as a
     * parameter.
     * 
     * @param dataConfigurationId the data configuration id
     * @param queries the queries to be executed
     * @return ArrayList the retrieved DataFilters
     */
    public ArrayList queryDataFilters(Long dataConfigurationId, ArrayList queries) throws AMSCheckedException;

    /**
     * Retrieves a group of Filter Assignments according to the queries passed
     * as a parameter.
     * 
     * @param dataConfigurationId the data configuration id
     * @param queries the queries to be executed
     * @return ArrayList the retrieved Assignments
     */
    public ArrayList queryAssignments(Long dataConfigurationId, ArrayList queries) throws AMSCheckedException;

    /**
     * Retrieves the full contents of a single DataFilter.
     * 
     * @param dataFilter DataFilter
     * @return the retrieved DataFilter
     */
    public DataFilter queryDataFilter(DataFilter dataFilter) throws AMSCheckedException;

    /**
     * Removes DataFilters from a specified DataConfiguration.
     * 
     * @param dataConfigurationId the data configuration id
     * @param dataFilters the data filters to be removed
     */
    public void removeDataFilters(Long dataConfigurationId, ArrayList dataFilters) throws AMSCheckedException;

    /**
     * Retrieves the field IDs for fields referenced by at least one
     * DataFilter.
     * 
     * @param dataConfigurationId the data configuration id
     * @return ArrayList the retrieved Field IDs
     */
    public ArrayList getReferencedFieldIds(Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Retrieves all the field values for a specified set of field IDs.
     * 
     * @param dataConfigurationId the data configuration id
     * @param fieldIds the field IDs of which to retrieve the values
     * @return ArrayList the retrieved values for each field
     */
    public ArrayList getReferencedFieldValues(Long dataConfigurationId, ArrayList fieldIds) throws AMSCheckedException;

    /**
     * Adds logical fields into the system.
     *
     * @param list the logical fields which need to be added: could also be an
     *            ArrayList of one logical field
     * @return ArrayList the result of the addition
     */
    public ArrayList addLogicalFields(ArrayList list) throws AMSCheckedException;

    /**
     * Retrieves the logical fields associated to a list of logical field IDs.
     *
     * @param list the logical field IDs to be retrieved: could also be an
     *            ArrayList of one ID
     * @return ArrayList an arrayList of logical fields
     */
    public ArrayList getLogicalFieldsById(ArrayList list) throws AMSCheckedException;

    /**
     * Retrieves the logical fields associated to a group of logical field
     * names.
     *
     * @param list the logical field names to be retrieved: could also be an
     *            ArrayList of one logical field name
     * @return ArrayList the retrieved logical fields
     */
    public ArrayList getLogicalFieldsByName(ArrayList list) throws AMSCheckedException;

    /**
     * Removes the logical fields having as IDs the ones specified as a
     * parameter.
     *
     * @param logicalFields the logical fields to be removed specified by their
     *            ID
     */
    public void removeLogicalFields(ArrayList logicalFields) throws AMSCheckedException;

    /**
     * Updates a set of logical fields in the system.
     *
     * @param logicalFields the logical fields to be updated
     */
    public void updateLogicalFields(ArrayList logicalFields) throws AMSCheckedException;

    /**
     * Creates a data table into the KB.
     * 
     * @param dataTable the data table to be added
     * @return Long the new data table id
     */
    public Long addDataTable(DataTable dataTable) throws AMSCheckedException;

    /**
     * Retrieves a data table by name.<br></br>
     * The DataTable returned will be complete with every internal object and
     * collection it is composed of.
     * 
     * @param dataTableName the data table name
     * @return DataTable the retrieved DataTable
     * @throws UndefinedDataTableNameException the undefined data table
     */
    public DataTable getDataTableByName(String dataTableName) throws UndefinedDataTableNameException, AMSCheckedException;

    /**
     * Retrieves a data table by ID.<br></br>
     * The DataTable returned will be complete with every internal object and
     * collection it is composed of.
     * 
     * @param dataTableId the data table ID
     * @return DataTable the retrieved DataTable
     * @throws UndefinedDataTableNameException the undefined data table
     */
    public DataTable getDataTableById(Long dataTableId) throws UndefinedDataTableNameException, AMSCheckedException;

    /**
     * Removes a data table (referenced by <code>dataTableName</code>) from the KB.
     * 
     * @param dataTableName the data table name
     */
    public void removeDataTable(String dataTableName) throws AMSCheckedException;

    /**
     * Updates a data table in the kb.
     * 
     * @param dataTable the data table to be updated
     */
    public void updateDataTable(DataTable dataTable) throws AMSCheckedException;

    /**
     * Creates a audience into the KB.
     * 
     * @param audience the audience to be added
     * @return Long the new audience id
     */
    public Long addAudience(Audience audience) throws AMSCheckedException;

    /**
     * Retrieves an audience by name.<br></br>
     * The Audience returned will be complete with every internal object and
     * collection it is composed of.
     * 
     * @param audienceName the audience name
     * @return Audience the retrieved audience
     * @throws UndefinedAudienceNameException the audience name
     */
    public Audience getAudienceByName(String audienceName) throws UndefinedAudienceNameException, AMSCheckedException;

    /**
     * Retrieves an audience by id.<br></br>
     * The Audience returned will be complete with every internal object and
     * collection it is composed of.
     * 
     * @param audienceId the audience id
     * @return Audience the retrieved audience
     * @throws UndefinedAudienceNameException the audience name
     */
    public Audience getAudienceById(Long audienceId) throws UndefinedAudienceNameException, AMSCheckedException;

    /**
     * Removes a audience (referenced by <code>audienceName</code>) from the KB.
     * 
     * @param audienceName the audience name
     */
    public void removeAudience(String audienceName) throws AMSCheckedException;

    /**
     * Updates a audience in the kb.
     * 
     * @param audience the audience to be updated
     */
    public void updateAudience(Audience audience) throws AMSCheckedException;

    /**
     * Configures an audience table for an audience and a data table.
     * 
     * @param audienceId the audience id
     * @param dataTableId the data table id
     * @param dataConfigurationId the data configuration id
     */
    public void addAudienceTable(Long audienceId, Long dataTableId, Long dataConfigurationId) throws AMSCheckedException;

    /**
     * Retrieve the audience table id for specified audience and data table.
     * 
     * @param audienceName name of the audience
     * @param dataTableName name of data table
     * @return id of audience table configured for given audience name and tablename.
     * @throws UndefinedAudienceTableException if no audience table has been configured for audience and data table names.
     */
    public long getAudienceTableConfigIdByName(String audienceName, String dataTableName) throws UndefinedAudienceTableException, AMSCheckedException;

    /**
     * Remove any audience table configuration for specified audiance and data table.
     * 
     * @param audienceName name of the audience
     * @param dataTableName name of data table
     */
    public void removeAudienceTable(String audienceName, String dataTableName) throws AMSCheckedException;

    /**
     * Returns the columns of a customer table that are to be filtered.
     *
     * @param dataTableName the data table name
     * @return ArrayList the columns to be filtered
     */
    public ArrayList getColumnNamesForCustomerTableToBeFiltered(String dataTableName) throws AMSCheckedException;

    /**
     * Returns a list of filtered entities for a data table.
     *
     * @param dataTableName the data table name
     * @param newCustomerIdsToBeInserted the list of IDs that will be inserted
     * @return ArrayList the filtered entities
     */
    public ArrayList getListOfFilteredEntities(String dataTableName, ArrayList newCustomerIdsToBeInserted) throws AMSCheckedException;
}
