package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Role;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Role} objects.
 * 
 * 
 */
public interface RoleDao extends AsmDao
{
    /**
     * Selects a single role using its role ID.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @return The <code>Role</code> with the target ID, or {@code null} if no
     *         role has the target ID.
     */
    Role getRole(long roleId) throws DbAccessException;

    /**
     * Selects a single role given a role name and policy name that correspond
     * to a single value role.
     * 
     * @param  roleName - the role's name
     * @param  policyName - the role's policy name
     * @return role ID, or 0 if not found.
     */
    long getSingleValueRoleId(String roleName, String policyName) throws DbAccessException;

    /**
     * Selects all roles owned by the target policy.
     * 
     * @param policyId The (internal) policy ID.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if there
     *         are no owned roles or the policy is not found.
     */
    List getRolesByPolicy(long policyId) throws DbAccessException;

    /**
     * Select all roles that exist in a single partition.
     * 
     * @param partitionId The (internal) partition ID.
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if there
     *         are not roles for the partition.
     */
    List getRolesByPartition(long partitionId) throws DbAccessException;

    /**
     * Selects all roles mapped to a given user - either local or global.
     * 
     * @param userId The (internal) user ID.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if there
     *         are no roles mapped to the user or the user is not found.
     */
    List getRolesForUser(long userId) throws DbAccessException;


    /**
     * Returns roles mapped to the user or to any group in groupIds. Pass the parent-inclusive ID
     * array from GroupDao so that inherited group roles are found.
     */
    List getRolesForUserAndGroups(long userId, int[] groupIds) throws DbAccessException;

    /**
     * Selects all the roles which are mandatory for a list of groups.
     * 
     * @param groupNames A comma delimited list of Group names.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if there
     *         are no roles mapped to any of the groups.
     */
    List getRolesForGroupList(String groupNames) throws DbAccessException;

    /**
     * Returns the policy Ids of the policies for which a given user has been
     * assigned a role.  The ids are returned ordered by policy id and policy
     * name.  An empty list is returned if the user id is not found or is not
     * mapped to any roles.
     * 
     * @param  userId - the user id to use for the search
     * 
     * @return A <code>List</code> of Policy Ids, which may be empty if there
     *         are no policies for the provided (global) user ID.
     */
    List getPolicyRoleIdsForUser(long userId) throws DbAccessException;

    /**
     * Returns the policy Ids of the policies for which a given group has been
     * assigned a role.  The ids are returned ordered by policy id and policy
     * name.  An empty list is returned if the group id is not found or is not
     * mapped to any roles.
     * 
     * @param  groupId - the group id to use for the search
     * @return A <code>List</code> of Policy Ids, which may be empty if there
     *         are no policies for the provided (global) group ID.
     */
    List getPolicyRoleIdsForGroup(long groupId) throws DbAccessException;

    /**
     * Selects all single-function roles that apply to the target group.
     * That is, all the single-function roles mapped to the target group.
     * 
     * @param groupId The (internal) Group ID
     * @param directlyOnly If true will filter out only roles that are mapped directly to the group.
     *                      Subgrouped roles will not be included.
     *                      False will continue to include subgroup roles.
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if there
     *         are no roles mapped to the group or the group is not found.
     */
    List getRolesForGroup(long groupId, boolean directlyOnly) throws DbAccessException;

    /**
     * Adds a role to the database.
     * 
     * @param role The role to add.
     */
    void addRole(Role role) throws DbAccessException, DatamodelException;

    /**
     * Update an existing role in the database.
     * 
     * @param role The role to update.
     */
    void editRole(Role role) throws DbAccessException;

    /**
     * Deletes an existing role from the database.
     * 
     * @param roleId  ID of the role to delete.
     */
    void deleteRole(long roleId) throws DbAccessException;

    /**
     * Selects all roles.
     *  
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if no
     *         roles are registered.
     */
    List getAllRoles() throws DbAccessException;

    /**
     * Find a single-function role given its role ID.
     * 
     * @param roleId The role ID to find.
     * @return The <code>Role</code> with the identifier, or {@code null} if no
     *            such role was found in the database.
     */
    Role getSingleFunctionRole(long roleId) throws DbAccessException;

    /**
     * Adds a single user-role mapping. Unlike the delete, it takes no partition ID.
     */
    void addUserToRole(long userId, long roleId) throws DbAccessException;
  
    /**
     * Removes the user-role mapping only within the given partition.
     */
    void deleteUserFromRole(long userId, long roleId, long partitionId) throws DbAccessException;
   
    /**
     * Removes every role mapping of the user.
     */
    void deleteUserFromAllRoles(long userId) throws DbAccessException;
 

    /**
     * Returns the single-function roles mapped to the user within the given partition.
     */
    List getSingleFunctionRolesForUser(long userId, long partitionId) throws DbAccessException;

    /**
     * Adds a single group-role mapping. As with users, no partition ID is passed here.
     */
    void addGroupToRole(long groupId, long roleId) throws DbAccessException;


    /**
     * Removes the group-role mapping only within the given partition.
     */
    void deleteGroupFromRole(long groupId, long roleId, long partitionId) throws DbAccessException;

    /**
     * Sets the role's groups from names given as one String rather than from IDs.
     */
    void setGroupsByNameForRole(long roleId, String groupNames) throws DbAccessException;

    /**
     * Removes every role mapping of the group. GroupDao declares a method with the same name and
     * signature.
     */
    void deleteGroupFromAllRoles(long groupId) throws DbAccessException;



    /** 
     * Maps a single user to a list of roles.
     *   
     * @param userId The (internal) user ID to map.
     * 
     * @param roles  The list of roles to map by {@code roleId}.
     */
    void mapUserToRoles(long userId, List roles) throws DbAccessException;

    /** 
     * Maps a single group to a list of roles.
     *  
     * @param groupId The (internal) group ID to map.
     * 
     * @param roles  The list of roles to map by {@code roleId}.
     */
    void mapGroupToRoles(long groupId, List roles) throws DbAccessException;

    /** 
     * Maps a single group to a list of roles within the given policies.
     *  
     * @param groupId     The (internal) group ID to map.
     * @param roles       The list of roles to map by {@code roleId}.
     * @param policies    The list of policies whose group mapping we are removing.
     */
    void mapGroupToRoles(long groupId, List roles, List policies) throws DbAccessException;

    /**
     * Returns all global user roles in a policy to which the target user is
     * mapped to.
     * 
     * @param userId The ID of the user whose roles in the given policy we want to find.
     * @param policyId The policy ID.
     * @param groupIds The IDs of the user's groups.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the user
     *         is not a member of any roles in the given policy.
     */
    List getUserRolesForUserForPolicy(long userId, long policyId, int[] groupIds) throws DbAccessException;

    /**
     * Returns all global user roles in a list of policy to which the target user is
     * mapped to.
     * 
     * @param userId The ID of the user whose roles in the given policy we want to find.
     * @param groupIds The IDs of the user's groups.
     * @param policyIds The list of policy IDs.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the user
     *         is not a member of any roles in the given policy.
     */
    List getUserRolesForPolicies(long userId, int[] groupIds, List policyIds) throws DbAccessException;

    /**
     * Returns all of the Member Roles defined in a policy.
     * 
     * @param policyId The policy ID.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the policy
     *         has no roles.
     */
    List getMemberRolesForPolicy(long policyId) throws DbAccessException;

    /**
     * Returns all of the Member Roles defined in a list of policy.
     * 
     * @param policyIds The list of policy IDs.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the policy
     *         has no roles.
     */
    List getMemberRolesForPolicies(List policyIds) throws DbAccessException;

    /**
     * Returns all local partition roles in the target partition  to which the target user is
     * mapped to.
     * 
     * @param userId The ID of the user whose roles in the given policy we want to find.
     * @param partitionId The partition ID to find roles in. 
     * @param groupIds The IDs of the user's groups.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the user
     *         is not a member of any roles in the given policy.
     */
    List getPartitionUserRolesForUser(long userId, long partitionId, int[] groupIds) throws DbAccessException;

    /**
     * Returns all user roles in the GLOBAL partition to which the target user is
     * mapped to.
     * 
     * @param userId The ID of the user whose roles in the given policy we want to find.
     * 
     * @return A <code>List</code> of <code>Role</code>s, which may be empty if the user
     *         is not a member of any roles in the given policy.
     */
    List getGlobalPolicyUserRolesForUser(long userId, long partitionId, int[] groupIds) throws DbAccessException;


}
