package com.galrotor.management.security.dao;

import com.ibatis.dao.client.Dao;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.DbAccess;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link DbAccess} objects.
 * 
 * 
 */
public interface DbAccessDao extends Dao
{
	/**
     * Selects a single (User-Partition-Datamart) mapping using its foreign keys.
     * 
     * @param userId The (internal) user ID.
     * @param partitionId The (internal) partition ID.
     * @param dataSource The data source name.
     * @return The (User - Partition - DataSource) mapping with the specified three key values, 
     *   or <code>null</code> if the specified mapping is not found.
     */
    DbAccess getDbAccess(long userId, long partitionId, String dataSource) throws DatamodelException, DbAccessException;
    /**
     * Selects a set of (User-Partition-Datamart) mappings that apply to a given user;
     * that is, the partition-datamart mappings that are directly mapped to the target user.
     * 
     * @param userId The (internal) user ID.
     * @param partitionId The (internal) partition ID.
     * @return A <code>List</code> of <code>DbAccess</code>s mapped to the target user,
     *   which may be empty if there partition-datamart does not apply to the user
     *   or none is found.
     */
    List getDbAccessesForUser(long userId, long partitionId) throws DatamodelException, DbAccessException;
    
    /**
     * Get a list of all the mappings between users, partitions and datamarts.
     *  
     * @return A <code>List</code> of (User-Partition-Datamart) mapping, 
     * which may be empty if there are no partition-datamart mapping found.
     */
    List getAllDbAccesses() throws DbAccessException;
    /**
     * Adds a mapping to the database between user, partition and datamart.
     * 
     * @param pDbAccess The mapping to add.
     */
    void addDbAccess(DbAccess pDbAccess) throws DatamodelException, DbAccessException;
    
    /**
     * Edits a mapping based on the primary keys of userId, partition Id and datasource.
     * 
     * @param pDbAccess The mapping used to update.
     */
	void editDbAccess(DbAccess pDbAccess) throws DatamodelException, DbAccessException;
    
	/**
     * Deletes an user-partition-datamart mapping from the database.
     * 
     * @param aUserId The user ID of the (User-Partition-Datamart) mapping to delete.
     * @param partitionId The partition ID of the (User-Partition-Datamart) mapping to delete.
     * @param aDataSource The data source of the (User-Partition-Datamart) mapping to delete.
     */
	void deleteDbAccess(long aUserId, long partitionId, String aDataSource) throws DatamodelException, DbAccessException;
	
}
