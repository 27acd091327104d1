package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Policy;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Policy} objects.
 * 
 * 
 */
public interface PolicyDao extends AsmDao
{
    /**
     * Selects a single policy using its policy ID.
     * 
     * @param policyId The (internal) policy ID to fetch.
     * 
     * @return The <code>Policy</code> with the target ID, or {@code null} if the policy
     *         is not found.
     */
    Policy getPolicy(long policyId) throws DbAccessException;

    /**
     * Selects all registered policies.
     * 
     *  
     * @return A <code>List</code> of <code>Policy</code>s, which may be empty.
     */
    List getAllPolicies() throws DbAccessException;

    /**
     * Finds the policies to which the target role is a member role - that is, the
     * policies that consider the given role in their role sets.
     * 
     * @param roleId The (internal) role ID whose policies we want to find.
     * 
     * @return A <code>List</code> of <code>Policies</code>, which may be empty if the role
     *         is not a member of any policies or the role is not found.
     */
    List getPoliciesByRole(long roleId) throws DbAccessException;

    /**
     * Adds a policy to the database.
     * 
     * @param policy The policy to add.
     */
    void addPolicy(Policy policy) throws DbAccessException, DatamodelException;

    /**
     * Updates an existing policy in the database.
     * 
     * @param policy The policy to update.
     */
    void editPolicy(Policy policy) throws DbAccessException, DatamodelException;

    /**
     * Deletes an existing policy from the database.
     * 
     * @param policyId The ID of the policy to delete.
     */
    void deletePolicy(long policyId) throws DbAccessException, DatamodelException;

    /**
     * Returns all policies that apply to a given partition, whether that be a local policy
     * or the global policy in the given partition.
     * 
     * @param partitionId The ID of the policy partition to find.
     * 
     * @return A <code>List</code> of <code>Policy</code>s, which may be empty if there
     *         are no policies in the partition or the partition is not found.
     */
    List getPoliciesForPartition(long partitionId) throws DbAccessException;

    /**
     * Returns all policies in the given partition that have at least one role to which
     * the target user is mapped. In other words, the policies to which the target user
     * might have permissions in the given partition.
     * 
     * @param userId The ID of the user to find.
     * 
     * @param partitionId The ID of the policy partition to find.
     * 
     * @return A <code>List</code> of <code>Policy</code>s, which may be empty if the user
     *         is not a member of any roles in the given partition.
     */
    List getPoliciesForUserForPartition(long userId, long partitionId) throws DbAccessException;

    /**
     * Returns the set of local policies in the given partition that have at least one role to
     * which the target user is mapped. In other words, the set of local policies to which
     * the target user might have permissions in the given partition.
     *
     * @param userId The ID of the user to find.
     * @param partitionId The ID of the policy partition to find.
     * @param groupIds The IDs of the user's groups.
     * @return A <code>List</code> of <code>Policy</code>s, which may be empty if the user
     *         is not a member of any roles in the given partition.
     */
    List getLocalPoliciesForUserForPartition(long userId, long partitionId, int[] groupIds) throws DbAccessException;

    /**
     * Returns the global policy within the given partition.
     * 
     * @param partitionId The ID of the policy partition to find.
     * 
     * @return A <code>List</code> of <code>Policy</code>s, which should have only a single
     *         entry - the global policy for the partition.
     */
    List getGlobalPolicyForPartition(long partitionId) throws DbAccessException;

    /**
     * Returns all local (non-global) polices mapped to a given partition.
     * 
     * @param partitionId The ID of the policy partition to find.
     * 
     * @return A <code>List</code> of <code>Policy</code>s, which may be empty if there
     *         are no local policies assigned to the partition.
     */
    List getLocalPoliciesForPartition(long partitionId) throws DbAccessException;

    /**
     * Returns the list of role Ids which are mapped to a policy.  The role 
     * Ids are returned ordered by role id, then role name.  An empty list
     * is returned if the policy id is not found.
     * 
     * @param  policyId - the policy id to use for the search
     * @return a list of role ids, ordered by role id first, and then by
     * role name.
     */
    List getMappedPolicyRoles(long policyId) throws DbAccessException;
}
