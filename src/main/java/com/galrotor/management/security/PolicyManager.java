package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.PolicyDao;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Singleton facade over PolicyDao. Every DAO failure is logged here and rethrown as a generic
 * DbAccessException, so callers never see the DAO's own exception detail.
 */
public class PolicyManager 
{
	private static Logger logger = Logger.getLogger(PolicyManager.class);
	/** Singleton instance */
	private static final PolicyManager theManager = new PolicyManager();
	
	private final PolicyDao policyDao;
	
	/**
	 * Protected constructor
	 */
	protected PolicyManager()
	{
		policyDao = DaoFactory.getPolicyDao();
	}
	

	/**
	 * Return the singleton instance
	 * @return the singleton instance
	 */
	public static PolicyManager getManager()
	{
		return theManager;
	}	

	//-------------------------------------------------------------------------------
	// CRUD methods
	//-------------------------------------------------------------------------------
	/**
	 * Make a new (unsaved) instance of a policy object.
	 * @param name Mandatory. The name of the policy.
	 * @param description Optional. An optional description of the policy. If not supplied (or set to null) then
	 * an empty string will be used.
	 * @param userID The id of the user create the policy
	 * @return The new policy object
	 */
	public Policy makePolicy(final String name, final String description,final long userID)
	{
		// The instance is built before the name check; a blank name throws and the instance is
		// discarded.
		PolicyImpl policyImpl = new PolicyImpl();
		
		// Whitespace-only names count as missing, so "  " is rejected just like null.
		if( name == null || name.trim().length() == 0 )
		{
			throw new IllegalArgumentException("name parameter must be specified");
		}
		
		// A null description becomes "", so stored policies never carry a null description.
		final String safeDescription = (description == null) ? "" : description;
		Date now = new Date();
		
		// Create ID will be set to a preliminary value
		policyImpl.setPolicyID(-1L);
		policyImpl.setName(name);
		policyImpl.setDescription(safeDescription);
		// The same user is recorded as creator and last updater, with one shared timestamp, since
		// a new policy has not been edited yet.
		policyImpl.setCreateBy(new Long(userID));
		policyImpl.setCreateDate(now);
		policyImpl.setUpdateBy(new Long(userID));
		policyImpl.setUpdateDate(now);
		// -1 marks the partition as not yet set; clonePolicy replaces it with an explicit or
		// source partition.
		policyImpl.setPartitionID(-1L);
		policyImpl.setPolicyLevel(Policy.POLICY_LEVEL_LOCAL);
		policyImpl.setSystemDefined(Policy.USER_DEFINED);
		
		return policyImpl;
	}
	
	/**
	 * Find an existing policy by providing its unique id.
	 * @param policyID The unique ID of the policy to be searched.
	 * @return The corresponding policy object or "null" if no object exist for specified id.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public Policy getPolicy(final long policyID)
		throws DbAccessException
	{
		try
		{
			// A missing policy comes back as null rather than an exception.
			return policyDao.getPolicy( policyID );
		}
		catch (DbAccessException dae)
		{
			// The original cause is only logged; the rethrown exception carries just the generic
			// error code.
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * Return a list of all policies
	 * 
	 * @return a list of policies
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getAllPolicies()
		throws DbAccessException
	{
		try
		{
			return policyDao.getAllPolicies();
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Find the policies associated with the specified role
	 * @param roleID The id of the role for which policies are listed.
	 * @return list of policies for the specified role 
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPoliciesByRole(long roleID) throws DbAccessException
	{
		try
		{
			return policyDao.getPoliciesByRole(roleID);
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Add a new policy record in the database with specified details.
	 * @param newPolicy The policy data
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException Thrown if the policy is not in a valid state (as determined by its isValid() method).
	 */
	public void addPolicy(Policy newPolicy) 
	throws DbAccessException, DatamodelException
	{
		try
		{
			policyDao.addPolicy( newPolicy );
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Update the data associated with the specified policy.
	 * @param policy The policy with the updated data
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException Thrown if the policy is not in a valid state (as determined by its isValid() method).
	 */
	public void editPolicy(Policy policy) 
	throws DbAccessException, DatamodelException
	{
		try
		{
			policyDao.editPolicy( policy );
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Delete specified policy from a particular partition.
	 * @param policyID The id of the policy to be removed
	 * @throws DatamodelException Thrown if the policy is not in a valid state (as determined by its isValid() method).
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void deletePolicy(long policyID) 
	throws DbAccessException, DatamodelException 
	{
		try
		{
			policyDao.deletePolicy( policyID );
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Clones an existing policy and the associated roles/permissions/groups/users. The cloned policy 
	 * is saved immediately. This is equivalent to {@link #clonePolicy(long, long, long, boolean) clonePolicy(sourcePolicyID, -1, -1, true)}.
	 * 
	 * @param sourcePolicyID The id of the policy to clone.
	 * @return The id of the newly cloned and saved policy.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException Thrown if the source policy is not valid (as determined by its isValid() method).
	 */
	public long clonePolicy(final long sourcePolicyID)
		throws DbAccessException, DatamodelException
	{
		return clonePolicy(sourcePolicyID, -1, -1, true);
	}

	/**
	 * Clones an existing policy and the associated roles/permissions/groups/users. The cloned policy
	 * is saved immediately.
	 * 
	 * @param sourcePolicyID The id of the policy to clone.
	 * @param partitionID Optional.  Specify if the new policy should be set to some partition other than the same
	 * one as the source policy.  If it is set to -1 the partition of the source policy is used.
	 * @param userID Optional.  If the caller would like to have all of the "create by" and "update by" fields
	 * of the new policy and its roles set to this value.  If it is set to -1 (the default) then all
	 * of the policy/role id's will be set to the same as the source policy.
	 * @param remapGroupsAndUsers If this is set to true (this is the default) then the users and groups which 
	 * are associated with each cloned role will also be associated with the newly created role.  If false and the
	 * caller wishes to subsequently manually associate the new role with a group and/or policy, then this
	 * parameter should be set to false.
	 * @return The id of the newly cloned and saved policy.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException
	 */
	public long clonePolicy(final long sourcePolicyID, long partitionID, final long userID,
			boolean remapGroupsAndUsers)
			throws DbAccessException, DatamodelException
	{
		// Stays -1 only if an exception escapes, so a normal return always holds the id read back
		// after addPolicy.
		long resultID = -1;

		// Zero and negative ids are rejected before any database access.
		if (sourcePolicyID <= 0)
		{
			throw new IllegalArgumentException("sourcePolicyID must be specified!");
		}

		try
		{
			final Policy sourcePolicy = getPolicy(sourcePolicyID);

			if (sourcePolicy == null)
			{
				throw new IllegalArgumentException("No source policy found for identifier: " + sourcePolicyID);
			}

			// makePolicy stamps userID as creator; when userID is -1 those fields are overwritten
			// from the source just below.
			Policy policy = makePolicy(sourcePolicy.getName(), sourcePolicy.getDescription(), userID);

			// See doc header comment where userID is communicated:
			if (userID == -1)
			{
				policy.setCreateBy(sourcePolicy.getCreateBy()); 
				policy.setUpdateBy(sourcePolicy.getUpdateBy()); 
			}
			
			// Use the partition specified by the optional parameter.
			policy.setPartitionID( (partitionID != -1) ? partitionID : sourcePolicy.getPartitionID() );
			policy.setPolicyLevel(sourcePolicy.getPolicyLevel());
			policy.setSystemDefined(sourcePolicy.getSystemDefined());
			
			// The policy must be saved first so it has an id; every cloned role is attached to
			// that id.
			addPolicy(policy);
			
			// Read after addPolicy, so this relies on the DAO writing the generated id back onto
			// the object.
			resultID = policy.getPolicyID(); 

			//-------------------------------
			// Clone all roles for this policy.
			//-------------------------------
			
			RoleManager roleManager = RoleManager.getManager();
			
			List roleList = roleManager.getRolesByPolicy(sourcePolicyID);
			
			Iterator roleIterator = roleList.iterator();
			
			while (roleIterator.hasNext()) 
			{
				Role role = (Role) roleIterator.next();

				// Each role clone is saved separately. A failure partway leaves the new policy and
				// any roles already cloned in the database.
				roleManager.cloneRole(role.getRoleID(), policy.getPolicyID(), userID, remapGroupsAndUsers);
			}
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
		finally
		{
			logger.debug("In the finally block of the method clonePolicy()...");
		}
		
		return resultID;
	}

	/**
	 * Return a list of partition-specific and global policies which the specified user has access to, when they
	 * are browsing within a particular datasource partition.  The resulting list of policies will be restricted
	 * to those global policies which have a role specific to the provided partition, and include
	 * partition-specific policies associated to the provided partition as well the user's direct group's
	 * partition-specific policies (if any).
	 *
	 * @param userId The id of the user to look up.
	 * @param partId The id of the partition the user is current browsing in.  Only global roles which have a 
	 * partition-level child role for this specified partition will be included in the results.
	 * @return A list of policies that are relevant for a given user.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPoliciesForUserForPartition(final long userId, final long partId)
		throws DbAccessException
	{
		try
		{
			return policyDao.getPoliciesForUserForPartition(userId, partId);
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Return a list of partition-specific and global policies which are located within the specified partition.
	 * Global policies will be included in the results only if they have a partition-level role which is
	 * located within the same partition.  In other words, global policies which no roles defined within the
	 * specified partition will not be returned.
	 * 
	 * This method is used to provide lazy loading of policies when browsing
	 * the policies/roles browse panes.  There will be one instance of a policy in the returned list for 
	 * each partition that it is relevant to in terms of the provided partition identifier parameter.
	 *
	 *
	 * @param partId the id of the partition to return all policies for
	 * @return A list of policies that are contained within the specified partition.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPoliciesForPartition(final long partId)
		throws DbAccessException
	{
		try
		{
			return policyDao.getPoliciesForPartition(partId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Returns roles and associated user/group information for any given policy.  Specify the id of the 
	 * policy to look up by passing the ID to this method.  The following data is available on each returned role:
	 * 
	 * <ul>
	 * 	<li>The role ID, name, etc.</li>
	 * 	<li>The user ID, login name, first name and last name of the user the role is actually directly associated to (or an empty string if the role is not user-specific, such as being a role for a particular group)</li>
	 * 	<li>The group ID and name the role is actually directly associated to (or an empty string if the role is not group-specific, such as being a role for a particular user)</li>
	 * 	<li>The user ID of the ultimate user that the role is mapped to: For a role mapped to a group, this will be null.  
	 * </ul>
	 * 
	 * @param policyId identifier of the policy to return direct mappings for.
	 * @return The list of roles and abstract view of who they are mapped to.
	 * @throws DbAccessException
	 */
	public List getMappedPolicyRoles(long policyId) throws DbAccessException
	{
		try
		{
			return policyDao.getMappedPolicyRoles(policyId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Returns an array of roles which will necessarily be populated in every policy when it is created.
	 * 
	 * @return An array of roles which will be common to every policy when it is created within the system.
	 */
	public Role[] getStandardPolicyRoleTemplates()
	{
		// The array is typed RoleImpl[], so only RoleImpl instances can be stored in it.
		Role [] roles = new RoleImpl[2];

		Role role = new RoleImpl();

		// Both templates have container id 0 and no policy, so callers must set the container
		// before saving.
		role.setContainerId(0);
		role.setContainerType(Role.ROLE_CONTAINER_POLICY);
		role.setCreateBy(new Long(0));
		role.setCreateDate(new Date());
		role.setDescription(SecurityLabels.getRoleDesc_Owner());
		role.setName(SecurityLabels.getRoleName_Owner());
		// Both templates are marked system-defined and created and updated by user 0. They differ
		// only in type (1 and 2) and in their localized labels.
		role.setSystemDefined(Role.SYSTEM_DEFINED);
		role.setType(Role.ROLE_TYPE_OBJECTOWNER);
		role.setUpdateBy(new Long(0));
		role.setUpdateDate(new Date());

		roles[0] = role;

		role = new RoleImpl();

		role.setContainerId(0);
		role.setContainerType(Role.ROLE_CONTAINER_POLICY);
		role.setCreateBy(new Long(0));
		role.setCreateDate(new Date());
		role.setDescription(SecurityLabels.getRoleDesc_FolderOwner());
		role.setName(SecurityLabels.getRoleName_FolderOwner());
		role.setSystemDefined(Role.SYSTEM_DEFINED);
		role.setType(Role.ROLE_TYPE_FOLDEROWNER);
		role.setUpdateBy(new Long(0));
		role.setUpdateDate(new Date());

		roles[1] = role;

		return roles;
	}

	
	
	
	
	/**
	 * Return a list of all local policies that a particular user has access
	 * to within the specified partition. The data access layer does not
	 * actually consult any of the access control settings for this partition. This is
	 * up to the caller to handle if necessesary.
	 * 
	 * This method differs from the variation of
	 * getPoliciesForUserForPartition() accepting only two parameters in
	 * that this method only returns the local level policies, and in doing so
	 * does not return any partition-level roles associated to any global
	 * policies.
	 * 
	 * @param userId identifier of the user to return policies for.
	 * @param groupIds array of identifiers of the groups that the specified
	 *            user belongs to that will be included in the policy lookup.
	 * @param partitionId identifier of the partition currently being browsed.
	 *            Only policies which contain a partition-level role
	 *            associated to this partition will be returned, and in addition
	 *            those will be restricted only to those roles defined for this
	 *            partition.
	 * @return A list of local policies for the specified user within the
	 *         specified partition.
	 * @throws DbAccessException if an error occurs when interacting with the 
	 * database
	 */
	public List getLocalPoliciesForUserForPartition(final long userId,
			int []groupIds, final long partitionId)
			throws DbAccessException
	{
		try
		{
			// The DAO takes partitionId before groupIds, the reverse of this method's parameter
			// order.
			return policyDao.getLocalPoliciesForUserForPartition(userId, partitionId, groupIds);
		}
		catch (DbAccessException dae)
		{
			logger.error("error :",dae);
			// Unlike the other lookups, the original exception is rethrown, not replaced by the
			// generic error.
			throw dae;
		}
	}

	
	
	
	/**
	 * Return a list of global (ie partition-level) policies for the specified
	 * partition.
	 * @param partitionId identifier of the partition to return partition-level policies for.
	 * @return A list of global (cross-partition) policies for the specified
	 *         partition.
	 * @throws DbAccessException If an error occurs when accessing the database
	 */
	public List getGlobalPolicyForPartition(long partitionId)
			throws DbAccessException
	{
		try
		{
			return policyDao.getGlobalPolicyForPartition(partitionId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	
	/**
	 * Return a list of local policies for the specified partition.
	 * 
	 * @param partitionId the id of the partition the local system level
	 *            policies should be returned
	 * @return a list of local policies for the specified partition.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getLocalPoliciesForPartition(long partitionId)
			throws DbAccessException
	{
		try
		{
			return policyDao.getLocalPoliciesForPartition(partitionId); 
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	

}
