package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.galrotor.management.security.datamodel.impl.RoleImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Singleton facade over RoleDao. Most DAO failures are logged and rethrown as a generic
 * DbAccessException; a few query methods rethrow the original.
 */
public class RoleManager 
{
	/** Singleton instance */
	private static final RoleManager theManager = new RoleManager();
	private static Logger logger = Logger.getLogger(RoleManager.class);
	private final RoleDao roleDao;
	
	/**
	 * Protected constructor
	 */
	protected RoleManager()
	{
		roleDao = DaoFactory.getRoleDao();
	}

	/**
	 * Return the singleton instance
	 * @return the singleton instance
	 */
	public static RoleManager getManager()
	{
		return theManager;
	}

	//-------------------------------------------------------------------------------
	// CRUD methods
	//-------------------------------------------------------------------------------
	/**
	 * Make a new (unsaved) instance of a role object.
	 * @param name Mandatory. The name of the role.
	 * @param description Optional. An optional description of the role. If not supplied (or set to null) then
	 * an empty string will be used.
	 * @param userID The id of the user create the role
	 * @return The new role object
	 */
	public Role makeRole(final String name, final String description,final long userID)
	{
		RoleImpl roleImpl = new RoleImpl();
		
		// Whitespace-only names count as missing; the RoleImpl built above is then discarded.
		if( name == null || name.trim().length() == 0 )
		{
			throw new IllegalArgumentException("name parameter must be specified");
		}
		
		final String safeDescription = (description == null) ? "" : description;
		Date now = new Date();
		
		// Create ID will be set to a preliminary value
		roleImpl.setRoleID(-1L);
		roleImpl.setName(name);
		roleImpl.setDescription(safeDescription);
		roleImpl.setCreateBy(new Long(userID));
		roleImpl.setCreateDate(now);
		roleImpl.setUpdateBy(new Long(userID));
		roleImpl.setUpdateDate(now);
		
		// Default values for type, container and system-defined flag
		roleImpl.setType(Role.ROLE_TYPE_USERDEFINED);
		roleImpl.setContainerType(Role.ROLE_CONTAINER_NONRBAC);
		roleImpl.setContainerId(0);
		roleImpl.setSystemDefined(Role.USER_DEFINED);
		
		return roleImpl;
	}
	
	/**
	 * Return a role object based on the role's ID.
	 * @param roleID The ID of the role to find.
	 * @return The role instance with the corresponding ID or null if no roles for specified id.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public Role getRole(long roleID) throws DbAccessException
	{
		try
		{
			return roleDao.getRole( roleID );
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	
	/**
	 * Return a list of all roles
	 * 
	 * @return A list of roles
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getAllRoles() 
		throws DbAccessException
	{
		try
		{
			return roleDao.getAllRoles();
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}	
		
	
	
	/**
	 * Finds all the roles which a given user is mapped to.  If includeByGroups is set to true then this method will
	 * also include any roles which the user is indirectly mapped to as a result of their being part of a group 
	 * (or nested sub-groups) that is mapped to that role.  
	 * 
	 * @param userID the id of the user to search roles for
	 * @param includeByGroups if set to true then the roles which the user is associated with through group membership will also be included
	 * @return A list of roles associated with a given user.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getRolesForUser(long userID, boolean includeByGroups)
		throws DbAccessException
	{
		try
		{
			if (!includeByGroups)
			{
				return roleDao.getRolesForUser(userID);
			}
			else
			{
				// For the inclusion of groups, the search results must be restricted to only those groups which
				// the user belongs to (including all parent groups).
				int[] groupIds = DaoFactory.getGroupDao().listGroupIdsForUserIncludeAllParentGroups(userID);
				
				return roleDao.getRolesForUserAndGroups(userID, groupIds);
			}
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Give the user id this function look for all the policy roles 
	 * @param userId the user id 
	 * @return a list of all the policy roles for a given user id
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPolicyRoleIdsForUser(long userId) throws DbAccessException
	{
		try
		{
			return roleDao.getPolicyRoleIdsForUser(userId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * This function give a group id and look for policy roles
	 * @param groupId the group id to look for the roles 
	 * @return a list of policy roles for a given group 
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPolicyRoleIdsForGroup(long groupId) throws DbAccessException
	{
		try
		{
			return roleDao.getPolicyRoleIdsForGroup(groupId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	
	
	/**
	 * Find all the roles associated to the given group.  If includeByUsers is set to true then this method will
	 * also include any roles which all the users that belong to this group are indirectly mapped to as a result of this
	 * direct relationship between group and role. 
	 * 
	 * @param groupID the id of the group to find roles for
	 * @param includeByUsers if set to true then roles reached through the group's users are also included
	 * @return A list of roles assoicated to a given group.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getRolesForGroup(long groupID, boolean includeByUsers) throws DbAccessException
	{
		try
		{
			return roleDao.getRolesForGroup(groupID, includeByUsers);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	
	/**
	 * Find all the roles associated to the given policy.
	 * @param policyID The id of the policy to find.
	 * @return A list of associated roles.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getRolesByPolicy(long policyID) throws DbAccessException
	{
		try
		{
			return roleDao.getRolesByPolicy(policyID);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Return a list of roles defined within the specified partition.
	 * 
	 * @param partitionID The id of the partition that the roles associated to
	 * @return a list of roles defined within the specified partition.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getRolesByPartition(long partitionID) 
		throws DbAccessException
	{
		try
		{
			return roleDao.getRolesByPartition(partitionID);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Map a user to roles
	 * @param userId the id of the user to be mapped
	 * @param roleIds a list of roleIds to be associated to the given user
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void mapUserToRoles(long userId, List roleIds) throws DbAccessException
	{
		try
		{
			roleDao.mapUserToRoles(userId, roleIds);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Map group to a list of roles
	 * @param groupId the id of the group to be mapped
	 * @param roleIds the roles the group is mapped to
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void mapGroupToRoles(long groupId, List roleIds) throws DbAccessException
	{
		try
		{
			roleDao.mapGroupToRoles(groupId, roleIds);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * This method will either add the group to a given role, or delete the group from a given role
	 * @param groupId group id
	 * @param selectedRoleList a List of new Roles 
	 * @param availableRoleList a List of available roles from the full List
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void mapGroupToRoles(long groupId, List selectedRoleList, List availableRoleList) throws DbAccessException
	{
		try
		{
			roleDao.mapGroupToRoles(groupId, selectedRoleList, availableRoleList);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}

	/**
	 * Adds a new role to a given partition
	 * @param newRole new role created to be add
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException If the data is not in a valid state for adding
	 */
	public void addRole(Role newRole) 
		throws DbAccessException, DatamodelException
	{
		try 
		{
			roleDao.addRole( newRole );
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
		
	}
	
	/**
	 * Update the data associated with the given role.
	 * @param role The repository object with the updated data.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void editRole(Role role) throws DbAccessException
	{
		try
		{
			roleDao.editRole( role );
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Delete the specified role.  All foreign constraints for this role will also be cascaded.
	 * @param roleID The ID of the role to be deleted.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void deleteRole( long roleID )
		throws DbAccessException
	{
		try
		{
			roleDao.deleteRole(roleID);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
	
	/**
	 * Clones an existing role and the associated permissions/groups/users. The cloned role 
	 * is saved immediately. This is equivalent to {@link #cloneRole(long, long, long, boolean) cloneRole(sourceRoleID, -1, -1, true)}.
	 * 
	 * @param sourceRoleID The id of the role to clone.
	 * @return The id of the newly cloned and saved role.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException Thrown if the source role is not valid (as determined by its isValid() method).
	 */
	public long cloneRole(long sourceRoleID)
		throws DbAccessException, DatamodelException
	{
		return cloneRole(sourceRoleID, -1, -1, true);
	}

	/**
	 * Clones an existing role and the associated permissions/groups/users. The cloned role
	 * is saved immediately.
	 * 
	 * @param sourceRoleID The id of the role to clone.
	 * @param containerID Optional: The id of the folder or policy that the cloned role should be placed within.
	 * This should be specified only if a different container is desired for the cloned role than which it
	 * was currently located within. 
	 * @param userID Optional.  If the caller would like to have all of the "create by" and "update by" fields
	 * of the new role set to this value.  If it is set to -1 (the default) then all of the role id's will be 
	 * set to the same as the source role.
	 * @param remapGroupsAndUsers If this is set to true (this is the default) then the users and groups which 
	 * are associated with the role will also be associated with the newly created role.  If false and the 
	 * caller wishes to subsequently manually associate the new role with a group and/or policy, then this
	 * parameter should be set to false.
	 * @return The id of the newly cloned and saved role.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 * @throws DatamodelException Thrown if the source role is not valid (as determined by its isValid() method).
	 */
	public long cloneRole(long sourceRoleID, long containerID, long userID, boolean remapGroupsAndUsers)
			throws DbAccessException, DatamodelException
	{
		// Stays -1 only if an exception escapes; on success it is the id read back after addRole.
		long resultID = -1;

		FunctionManager functionManager;
		Role sourceRole;
		
		try
		{
			// No positive-id check is made here, unlike clonePolicy; any id that finds no role
			// gives the IllegalArgumentException below.
			sourceRole = getRole(sourceRoleID);

			if (sourceRole == null)
			{
				throw new IllegalArgumentException("No source role found for identifier: " + sourceRoleID);
			}

			// The role is stamped with userID; when userID is -1 the audit fields are copied from
			// the source just below.
			Role role = makeRole(sourceRole.getName(), sourceRole.getDescription(), userID);

			if (userID == -1)
			{
				role.setCreateBy(sourceRole.getCreateBy()); 
				role.setUpdateBy(sourceRole.getUpdateBy()); 
			}
			
			role.setType(sourceRole.getType());

			// Just copy over the existing container id unless one is explicitly passed.
			role.setContainerType(sourceRole.getContainerType());
			// -1 keeps the source container; any other value is narrowed to int, so ids above
			// Integer.MAX_VALUE would be truncated.
			role.setContainerId( (containerID != -1) ? (int)containerID : sourceRole.getContainerId());
			
			role.setSystemDefined(sourceRole.getSystemDefined());

			// Add the new role to the database immediately
			addRole(role);

			// Depends on addRole writing the generated id back onto the role; the permission and
			// mapping rows below reference it.
			resultID = role.getRoleID();

			//-------------------------------
			// Clone permission mappings to this role.
			//-------------------------------
		
			functionManager = FunctionManager.getManager();

			List functionList = functionManager.getFunctionsForRole(sourceRoleID);
			
			// Skipped when the role has no functions, so addFunctionPermissions is never called
			// with an empty array.
			if( functionList.size() > 0 )
			{
				PermissionBean[] permissionBeans = new PermissionBean[ functionList.size() ];
	
				for(int i = 0; i < functionList.size(); ++i)
				{
					final Function function = (Function)functionList.get(i);
					
					String permissionsAsString = function.getFunctionState();
					long permissions = -1;
					
					// A function with no state is copied with permission value 2.
					if( permissionsAsString == null )
					{
						permissions = PermissionBean.DEFAULT_PERMISSION;
					}
					else
					{
						// Throws NumberFormatException if the stored state is not a decimal
						// number. That exception is not caught here, and the role already saved
						// above remains.
						permissions = Long.valueOf( permissionsAsString );
					}
					
					// The permission beans are recorded with userID as given, even when it is -1
					// and the role's own audit fields were copied from the source.
					permissionBeans[i] =
						new PermissionBean
						(
							role.getRoleID(), // role id
							function.getFunctionID(), // function id
							permissions, userID
						)
					;
				}
				
				functionManager.addFunctionPermissions(permissionBeans);
			}

			//-------------------------------
			// Clone group and/or user mappings to this role.
			//-------------------------------
			if (remapGroupsAndUsers)
			{
				// Clone all the group mappings to this role.			
				GroupManager groupManager = GroupManager.getManager();
				
				List groupList = groupManager.getGroupsForRole(sourceRoleID);
				
				Iterator groupIterator = groupList.iterator();
					
				// One shared single-element list holding the new role id is reused for every group
				// and user mapping.
				List oneRoleList = new ArrayList();
				oneRoleList.add(new Long(role.getRoleID()));

				while (groupIterator.hasNext()) 
				{
					Group group = (Group) groupIterator.next();
					
					// Only direct group and user mappings of the source are copied, each with its
					// own DAO call. A failure partway leaves the mappings made so far.
					mapGroupToRoles( group.getGroupID(), oneRoleList );				
				}
				
				//
				// Clone all the user mappings to this role.			
				//
				UserManager userManager = UserManager.getManager();
				
				List userList = userManager.getUsersForRole(sourceRoleID);
				
				Iterator userIterator = userList.iterator();

				while (userIterator.hasNext()) 
				{
					User user = (User) userIterator.next();
					
					mapUserToRoles( user.getUserID(),  oneRoleList );				
				}
			}
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
		finally
		{
			logger.debug("In the finally block of the method cloneRole()...");
		}
		
		return resultID;
	}

	/**
	 * Return a list of roles which are associated to the specified user within the specified policy.
	 * 
	 * @param userId The id of the user to look up
	 * @param policyId The id of the policy
	 * @return A list of roles for a given policy id and user id.
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getUserRolesForUserForPolicy(final long userId, final long policyId)
			throws DbAccessException
	{
		try
		{
			// Get the list of groups that the user is considered to be with
			int [] groupIds = DaoFactory.getGroupDao().listGroupIdsForUserIncludeAllParentGroups( userId );
			
			// Since security roles are related both by users and groups, we must fetch both the users and roles
			return roleDao.getUserRolesForUserForPolicy(userId, policyId, groupIds);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}	

	/**
	 * Finds and returns all roles for a given user which falls within the scope of the list of policies.  In
	 * other words, only roles which belong to one of the relevant policies specified in the list will be returned.
	 * 
	 * @param userID the user to find roles for
	 * @param groupIDs the groups which the user belongs to (or null if there are none to be considered)
	 * @param policies the policies which should be applied to the query for user roles
	 * @return a list of roles which are associated to the user and currently available policies.
	 * @throws DbAccessException
	 */
	public List getUserRolesForPolicies(long userID, int[] groupIDs, List policies)
			throws DbAccessException
	{
		try
		{
			return roleDao.getUserRolesForPolicies(userID, groupIDs, policies);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			// Rethrown as is, so callers see the DAO's own exception, unlike most methods in this
			// class.
			throw e;
		}
		
	}

	/**
	 * Just as {@link #getUserRolesForPolicies(long, int[], List)} except only
	 * returns roles for a single policy.
	 * 
	 * @param policyId Identifier of the single policy to return data for
	 * @return A list of roles associated to the given policy.
	 * @throws DbAccessException
	 */
	public List getMemberRolesForPolicy(long policyId) throws DbAccessException
	{
		try
		{
			return roleDao.getMemberRolesForPolicy(policyId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw e;
		}
		
		
	}
	
	/**
	 * Just as {@link #getUserRolesForPolicies(long, int[], List)} except returns only the roles for
	 * the list of policies specified.
	 * 
	 * @param policies List of policies to return roles for
	 * @return A list of roles which are associated to the specified list of policies. 
	 * @throws DbAccessException
	 */
	public List getMemberRolesForPolicies(List policies) throws DbAccessException
	{
		try
		{
			return roleDao.getMemberRolesForPolicies(policies);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw e;
		}
		
	}

	/**
	 * Gets the cross partition roles and filters by partition + users.
	 * @param userId the user to look up
	 * @param partitionId the partition the user is currently browsing in
	 * @param groupIds the groups the user belongs to
	 * @return partition-level user roles for a given policy and use r
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getPartitionUserRolesForUser(final long userId, final long partitionId, 
			int []groupIds)
			throws DbAccessException
	{
		try
		{
			return roleDao.getPartitionUserRolesForUser(userId, partitionId, groupIds);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw e;
		}
	}	


	/**
	 * Get the global policy relevant policy roles for the given user
	 * @param userId the user to look up
	 * @param partitionId the partition the user is currently viewing roles for
	 * @param groupIds The group IDs that the user belongs to.
	 * @return recurrent policy roles for a given user that is being viewed for recurrent roles
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getGlobalPolicyUserRolesForUser(final long userId, 
			final long partitionId, int [] groupIds)
			throws DbAccessException
	{
		try
		{
			return roleDao.getGlobalPolicyUserRolesForUser(userId, partitionId, groupIds);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}	
	

	
	/**
	 * Get the single function roles for the specified user on a given application
	 * @param userId the use to look up
	 * @param appId the application to look up
	 * @return a list of single function roles that a given user has on a given application
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public List getSingleFunctionRolesForUser(final long userId, final long appId)
			throws DbAccessException
	{
		try
		{
			return roleDao.getSingleFunctionRolesForUser(userId, appId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}	
	
	/**
	 * add the groups to the given roles 
	 * @param roleId the role
	 * @param groupId the group to map to the given role
	 * @throws DbAccessException In case there is a problem accessing the data in the database.
	 */
	public void addGroupToRole(long roleId, long groupId) throws DbAccessException
	{
		try
		{
			roleDao.addGroupToRole(roleId,groupId);
		}
		catch (DbAccessException e)
		{
			logger.error("error :",e);
			throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
		}
	}
}
