package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Partition;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Partition} objects.
 * 
 * 
 */
public interface PartitionDao extends AsmDao
{
    /**
     * Selects a single partition using its partition ID.
     * 
     * @param partitionId The (internal) partition ID.
     * 
     * @return The <code>Partition</code> with the target ID, or {@code null} if no partition with the target ID was found.
     */
    Partition getPartition(long partitionId) throws DbAccessException;

    /**
     * Selects all registered partitions.
     * 
     * @return A <code>List</code> of all <code>Partition</code>s, which may be empty.
     */
    List getAllPartitions() throws DbAccessException;

    /**
     * Selects all registered partitions given a partition list, all the partitions that exist in the partition name list will be returned.
     *
     * @param partitionNames A partition name list.
     * @return A <code>List</code> of types <code>Partition</code> or an empty List if partitions cannot be found.
     *
     */
    List getPartitionsByName(List partitionNames) throws DbAccessException;

    /**
     * Selects both the local and global partitions mapped to a given user.
     * 
     * @param userId The (internal) user ID to find in the global security provider.
     * 
     * @return A <code>List</code> of <code>Partition</code>s, which may be empty if there
     *         are no partitions mapped to the provided (global) user ID.
     */
    List getPartitionsForUser(long userId) throws DbAccessException;
    /**
     * Selects both the local and global partitions mapped to a given user including its groups.
     * 
     * @param userId The (internal) user ID to find in the global security provider.
     * @param groupIds The IDs of the user's groups.
     * @return A <code>List</code> of all <code>Partition</code>s which includes all local and global partitions,
     * the list may be empty if there are no partitions mapped to the provided (global) user ID.
     */
    List getPartitionsForUserIncludeGroups(long userId, int[] groupIds) throws DbAccessException;
    /**
     * Selects the partitions mapped to a given group.
     * 
     * @param groupId The (internal) group ID to find in the global security provider.
     * 
     * @param inclSubgroups <code>True</code> to include partitions mapped to subgroups
     *        of the target group; or <code>False</code> to include only partitions mapped
     *        to the target group.
     * 
     * @return A <code>List</code> of <code>Partition</code>s, which may be empty if there
     *         are no partitions mapped to the provided (global) group ID.
     */
    List getPartitionsForGroup(long groupId, boolean inclSubgroups) throws DbAccessException;
    /**
     * Adds a partition to the database.
     * 
     * @param partition The <code>Partition</code> to add.
     */
    void addPartition(Partition partition) throws DbAccessException;
    /**
     * Updates an existing partition in the database.
     * 
     * @param partition The <code>Partition</code> to update.
     */
    void editPartition(Partition partition) throws DbAccessException;
    /**
     * Deletes an existing partition from the database.
     * 
     * @param partitionId ID of the partition to delete.
     */
    void deletePartition(long partitionId) throws DbAccessException;

    /**
     * Get the partition id of a partition by its name.
     * 
     * @param partitionName The name of the partition.
     * @return The partition Id of the partition.
     * @throws DatamodelException for not found etc.
     */
    long getPartitionId(String partitionName) throws DbAccessException, DatamodelException;
}
