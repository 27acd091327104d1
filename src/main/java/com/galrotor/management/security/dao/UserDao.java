package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.User;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link User} objects.
 * 
 * 
 */
public interface UserDao extends AsmDao
{
    /**
     * Selects a single user using its user ID.
     * 
     * @param userId The (internal) user ID.
     * 
     * @return The <code>User</code> with the target ID, or {@code null} if no
     *         user has the target ID.
     */
    User getUser(long userId) throws DbAccessException;

    /**
     * Selects all registered users.
     * 
     * @return A <code>List</code> of <code>User</code>s, which may be empty if no
     *         users are registered.
     */
    List getAllUsers() throws DbAccessException;

    /**
     * Selects all users mapped to a given group - and it's subgroups successively.
     * 
     * @param groupId The (internal) group ID.
     * 
     * @return A <code>List</code> of <code>User</code>s, which may be empty if there are
     *         no users mapped to the group or the group is not found.
     */
    List getUsersForGroup(long groupId) throws DbAccessException;

    /**
     * Selects all users mapped to a given role.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @return A <code>List</code> of <code>User</code>s, which may be empty if there are
     *         no users mapped to the role or the role is not found.
     */
    List getUsersForRole(long roleId) throws DbAccessException;

    /**
     * Adds a user to the database.
     * 
     * @param user The user to add.
     */
    void addUser(User user) throws DbAccessException;

    /**
     * Updates an existing user in the database.
     * 
     * @param user The user to update.
     */
    void editUser(User user) throws DbAccessException;

    /**
     * Deletes an existing user from the database.
     * 
     * @param userId ID of the user to delete.
     */
    void deleteUser(long userId) throws DbAccessException;


    /**
     * Returns a Map of user logins. Its key and value types are not declared, so callers must
     * cast.
     */
    Map getUserLoginMap() throws DbAccessException;

    /**
     * Selects all users mapped to a given single function role.
     * 
     * @param roleName The role name.
     * @param policyName The name of the role's policy.
     * 
     * @return A <code>List</code> of <code>User</code>s, which may be empty if there are
     *         no users mapped to the role or the role is not found.
     */
    List listUsersForSingleFunctionRole(String roleName, String policyName) throws DbAccessException;

    /**
     * Selects all the users that have been updated since the passed-in Updated date.
     * 
     * @param partitionName The name of the partition to lookup updated users in.
     * @param policyName The name of the policy to lookup updated users in.
     * @param updatedSince The date since the last update.
     * @param providerEntityName The internal type of the security provider.
     * 
     * @return A <code>List</code> of <code>User</code>s.
     */
    List listUpdatedUsers(String partitionName, String policyName, Date updatedSince, String providerEntityName) throws DbAccessException;
    
    /**
     * Updates password for a given user.
     * 
     * @param userId               The user ID.
     * @param newEncryptedPassword The new encrypted password.
     * @param lastModifiedUserId   The user ID of the administrator who updated the password.
     */
    void updatePassword(long userId, String newEncryptedPassword, long lastModifiedUserId) throws DbAccessException;
}
