package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Group;

import java.util.List;
import java.util.Map;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Group} objects.
 * 
 * 
 */
public interface GroupDao extends AsmDao
{
    /**
     * Selects a single group using its group ID.
     * 
     * @param groupId The (internal) group ID.
     * 
     * @return The <code>Group</code> with the target ID, or {@code null} if no
     *         group has the target ID.
     */
    Group getGroup(long groupId) throws DbAccessException;

    /**
     * Selects a single group ID using its group name.
     * 
     * @param groupName The group name.
     * 
     * @return The group ID of the <code>Group</code> with the target name, or
     *         {@code 0} if the group is not found.
     */
    long getGroupId(String groupName) throws DbAccessException;

    /**
     * Selects all registered groups.
     * 
     * @return A <code>List</code> of <code>Group</code>s, which may be empty if no
     *         groups are registered.
     */
    List getAllGroups() throws DbAccessException;


    /**
     * Returns all groups as a Map. The key and value types are not declared, so callers must cast.
     */
    Map getAllGroupsMap() throws DbAccessException;

    /**
     * Adds a group to the database.
     * 
     * @param group The group to add.
     */
    void addGroup(Group group) throws DbAccessException;

    /**
     * Updates an existing group in the database.
     * 
     * @param group The group to update.
     */
    void editGroup(Group group) throws DbAccessException;

    /**
     * Deletes an existing group from the database.
     *  
     * @param groupId  ID of the group to delete.
     */
    void deleteGroup(long groupId) throws DbAccessException;


    /**
     * Selects all groups that apply to the target role;
     * that is, all the groups that are directly mapped to the target role.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @return A <code>List</code> of <code>Group</code>s, which may be empty if there
     *         are no mapped groups or the role is not found.
     */
    List getGroupsForRole(long roleId) throws DbAccessException;

    /**
     * Selects all groups that do not apply to the target role;
     * that is, all the groups that are not directly 
     * mapped to the target role.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @return A <code>List</code> of <code>Group</code>s, which may be empty if all
     *         groups are mapped or the role is not found.
     */
    List getGroupsNotForRole(long roleId) throws DbAccessException;

    /**
     * Selects all subgroups under a given parent group.
     * 
     * @param groupId The (internal) group ID.
     * 
     * @return A <code>List</code> of <code>Group</code>s, which may be empty if there
     *         are no subgroups or the group is not found.
     */
    List getSubGroupsForGroup(long groupId) throws DbAccessException;


    /**
     * Returns the group's ID together with the IDs of all its parent groups, as ints, while group
     * IDs elsewhere are long.
     */
    int[] getIdArrayForGroupIncludeAllParentGroups(long groupId) throws DbAccessException;

    /**
     * Does the same as the single-group variant, for every group in the list.
     */
    int[] getIdArrayForGroupListIncludeAllParentGroups(List<Long> groupIds) throws DbAccessException;

    /**
     * Maps a single user to a group - for this partition only.
     * 
     * @param userId The (internal) user ID to map.
     * 
     * @param groupId The (internal) group ID to map.
     * 
     * @param partitionId The (internal) partition ID that this mapping applies to.
     */
    void addUserToGroup(long userId, long groupId, long partitionId) throws DbAccessException;


    /**
     * Deletes a single user-group mapping.
     * 
     * @param userId The (internal) user ID to unmap.
     * 
     * @param groupId The (internal) group ID to unmap.
     */
    void deleteUserFromGroup(long userId, long groupId) throws DbAccessException;

    /**
     * Deletes all user mappings of a group.
     * 
     * @param groupId The (internal) group ID to unmap.
     */
    void deleteAllUsersFromGroup(long groupId) throws DbAccessException;

    /**
     * Deletes all group mappings of a user.
     * 
     * @param userId The (internal) user ID to unmap.
     */
    void deleteUserFromAllGroups(long userId) throws DbAccessException;

    /**
     * Deletes all of the mappings between a group and roles across all partitions.
     *
     * @param groupId The (internal) group ID to unmap.
     */
    void deleteGroupFromAllRoles(long groupId) throws DbAccessException;


    /**
     * Returns group names rather than Group objects, as an untyped List.
     */
    List listAllGroupNames() throws DbAccessException;

    /**
     * Returns the groups mapped to the given user.
     */
    List getGroupsForUser(long userId) throws DbAccessException;

    /**
     * Returns the user's group IDs plus those of every parent group. The int[] form matches the
     * groupIds parameters taken by the role, policy and partition lookups.
     */
    int[] listGroupIdsForUserIncludeAllParentGroups(long userId) throws DbAccessException;
}
