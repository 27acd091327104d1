package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.galrotor.management.security.datamodel.impl.UserGroupsAndPolicies;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * RoleDAO database access glue for iBatis SQL maps.
 */
public class RoleDaoImpl extends BaseSqlMapDao implements RoleDao {
	/** Log4j Logger */
	private final static Logger logger = Logger.getLogger(RoleDaoImpl.class);

	/** Global Policy ID */
	private final static int DEFAULT_GLOBAL_POLICY = 100;

	/** Sequence Key for getting the next int key for this dao */
	public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_role",
			"role_id");

	/** Names of the SQL maps in the xml configuration file */
	private final static String GET_ROLE_BY_ID = "getRoleByID";
	private final static String GET_ROLES_BY_POLICY = "getRolesByPolicy";
	private final static String GET_ROLES_BY_PARTITION = "getRolesByPartition";
	private final static String GET_ROLES_FOR_USER = "getRolesForUser";
	private final static String GET_ROLES_FOR_GROUP_LIST="getRolesForGroupList";
	private final static String GET_SINGLE_FUNCTION_ROLES_FOR_USER = "getSingleFunctionRolesForUser";
	private final static String GET_ROLES_FOR_USER_AND_GROUPS = "getRolesForUserAndGroups";
	private final static String GET_POLICYROLEIDS_FOR_USER = "getPolicyRoleIdsForUser";
	private final static String GET_POLICYROLEIDS_FOR_GROUP = "getPolicyRoleIdsForGroup";
	private final static String GET_ROLES_FOR_GROUP = "getRolesForGroup";
	private final static String GET_ROLES_FOR_GROUP_INCLUDE_BY_USERS = "getRolesForGroupIncludeByUsers";

	private final static String ADD_ROLE = "addRole";
	private final static String ADD_ROLE_TO_CONTAINER = "addRoleToContainer";
	private final static String EDIT_ROLE = "editRole";
	private final static String DELETE_ROLE = "deleteRole";
	private final static String GET_ALL_ROLES = "getAllRoles";
	
	private final static String GET_SINGLE_FUNCTION_ROLE = "getSingleFunctionRole";
	
	private final static String ADD_GROUP_TO_ROLE = "addGroupToRole";
	private final static String ADD_USER_TO_ROLE = "addUserToRole";
	
	private final static String DELETE_USER_FROM_ROLE = "deleteUserFromRole";
	private final static String DELETE_GROUP_FROM_ROLE = "deleteGroupFromRole";
	private final static String DELETE_GROUP_FROM_ALL_ROLES = "deleteGroupFromAllRoles";
	private final static String DELETE_USER_FROM_ALL_ROLES = "deleteUserFromAllRoles";
	
	private final static String ADD_ROLEMAPPING_FOR_GROUPBYNAME = "insertGroupMappingByNameForRole";
	private final static String DELETE_GROUPMAPPINGS_FOR_ROLE = "deleteGroupMappingsForRole";
	
	private final static String GET_USER_ROLES_FOR_USER_FOR_POLICY = "getUserRolesForUserForPolicy";
	private final static String GET_USER_ROLES_FOR_POLICIES = "getUserRolesForPolicies";
	private final static String GET_MEMBER_ROLES_FOR_POLICY = "getMemberRolesForPolicy";
	private final static String GET_MEMBER_ROLES_FOR_POLICIES = "getMemberRolesForPolicies";
	private final static String GET_PARTITION_USER_ROLES_FOR_USER = "getPartitionUserRolesForUser";
	private final static String GET_GPOLICY_USER_ROLES_FOR_USER = "getGlobalPolicyUserRolesForUser";
	
	private final static String GET_SINGLEVALUEROLE_ID_FROM_NAME = "getSingleValueRoleIdFromNameForApp";
	
	private final static String SET_GROUPS_BY_NAME_FOR_ROLE = "setGroupsByNameForRole";

	private final static String MAP_USER_TO_ROLES = "mapUserToRoles";
	private final static String MAP_GROUP_TO_ROLES = "mapGroupToRoles";
	
	
	/**
	 * Constructor that sets the dao manager object.
	 * @param daoManager The owning dao manager object.
	 */
	public RoleDaoImpl(DaoManager daoManager) {
		// The sequence key tells the base class which table and column assignNextID draws new role
		// ids from.
		super(daoManager, SEQUENCE_KEY);
	}

	/**
	 * Get the role for a given role id.
	 * @param roleID The id of the Role.
	 * @return The Role for the id.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRole(long)
	 */
	@Override
	public Role getRole(long roleID) throws DbAccessException {
		// The guard stops the message string being built when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Role: " + roleID);
		}
		try {
			// The query expects a Long parameter, so the primitive id is boxed. A missing role
			// comes back as null.
			return (Role) getSqlMapExecutor().queryForObject(GET_ROLE_BY_ID,
					new Long(roleID));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLE_BY_ID, ex);
		}
	}
	
	@Override
	public long getSingleValueRoleId(String roleName, String appName) throws DbAccessException {
		if(logger.isDebugEnabled())
			logger.debug("Getting Role ID for Role: " + roleName);
		
		try {
			Map params = new HashMap();
			params.put("role_name", roleName);
			params.put("app_name", appName);
			
			Long id = (Long)getSqlMapExecutor().queryForObject(GET_SINGLEVALUEROLE_ID_FROM_NAME, params);
			
			// A name with no matching row makes the query return null, which is reported as a
			// DbAccessException.
			if (id == null) {
				throw new SQLException("No role id found for role: " + roleName);
			}
			return id.longValue();
		}	catch (SQLException ex) {
			throw DbAccessException.sql(GET_SINGLEVALUEROLE_ID_FROM_NAME, ex);
		}		
	}

	/**
	 * Get all roles of a particular policy.
	 * @param policyID The policy id to limit the search to.
	 * @return The list of Roles for that policy.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRolesByPolicy(long)
	 */	
	@Override
	public List getRolesByPolicy(long policyID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Roles by Policy: " + policyID);
		}
		try {
			List result = getSqlMapExecutor().queryForList(GET_ROLES_BY_POLICY,
					new Long(policyID));
			// Display names are filled in on the returned Role objects themselves, using the
			// helper's current locale, before the list is handed back.
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLES_BY_POLICY, ex);
		}
	}

	/**
	 * Get all roles for a partition.
	 * @param partitionID The partition to limit the search to.
	 * @return The list of Roles for that partition.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRolesByPartition(long)
	 */
	@Override
	public List getRolesByPartition(long partitionID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Roles by Partition: " + partitionID);
		}
		try {
			List result = getSqlMapExecutor().queryForList(
					GET_ROLES_BY_PARTITION, new Long(partitionID));
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLES_BY_PARTITION, ex);
		}
	}

	/**
	 * Get all roles associated with a particular user.
	 * @param userID The user id of the user to limit the search to.
	 * @return The list of Roles associated with that user.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRolesForUser(long)
	 */	
	@Override
	public List getRolesForUser(long userID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Roles for User: " + userID);
		}
		try {
			// These results are returned without display names being set, unlike the policy and
			// partition lookups.
			return getSqlMapExecutor().queryForList(GET_ROLES_FOR_USER,
					new Long(userID));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLES_FOR_USER, ex);
		}
	}

	/**
	 * Get all roles associated with a particular user and set of groups.
	 * @param userID The user id of the user to limit the search to.
	 * @param groupIds The group ids to use in the search.
	 * @return The list of Roles associated with that user and groups.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRolesForUserAndGroups(long, int[])
	 */		
	@Override
	public List getRolesForUserAndGroups(long userID, int[] groupIds)
			throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Roles for User and Groups : " + userID);
		}

		int[] groupArr = groupIds;
		// An empty group array becomes null so the SQL map can treat "no groups" as one case; a
		// zero-length array would otherwise reach the statement as an empty list.
		if (groupArr != null && groupArr.length == 0) {
			groupArr = null;
		}
		Map params = new HashMap();
		params.put("user_id", new Long(userID));
		params.put("groupIdList", groupArr);

		try {
			return getSqlMapExecutor().queryForList(
					GET_ROLES_FOR_USER_AND_GROUPS, params);
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLES_FOR_USER_AND_GROUPS, ex);
		}
	}
	
	/**
	 * Finds out the policies and roles that are directly mapped to the user.
	 * @param userID User for whom the policy-roles need to be found.
	 * @return A list of Long objects representing a policy-role combination.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getPolicyRoleIdsForUser
	 */
	@Override
	public List getPolicyRoleIdsForUser(long userID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Policy-Role Ids for User: " + userID);
		}

		try{
			return getSqlMapExecutor().queryForList(
				GET_POLICYROLEIDS_FOR_USER, new Long(userID));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_POLICYROLEIDS_FOR_USER, ex);
		}
	}
	
	/**
	 * Finds out the policies and roles that are directly mapped to the group.
	 * @param groupID GroupID for which the policy-roles need to be found.
	 * @return A list of Long objects representing a policy-role combination.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getPolicyRoleIdsForGroup(long)
	 */
	@Override
	public List getPolicyRoleIdsForGroup(long groupID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Policy-Role Ids for Group: " + groupID);
		}

		try{
			return getSqlMapExecutor().queryForList(
				GET_POLICYROLEIDS_FOR_GROUP, new Long(groupID));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_POLICYROLEIDS_FOR_GROUP, ex);
		}
	}	

	/**
	 * Get all roles for a particular group.
	 * @param groupID The id of the group being checked.
	 * @param includeByUsers Whether to include roles mapped by users or not.
	 * @return The list of Roles associated with that group.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getRolesForGroup(long, boolean)
	 */
	@Override
	public List getRolesForGroup(long groupID, boolean includeByUsers)
			throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Roles for Group: " + groupID);
		}
		try {
			// The flag only picks which statement runs; both take the same group id.
			return getSqlMapExecutor().queryForList(
					(includeByUsers ? GET_ROLES_FOR_GROUP_INCLUDE_BY_USERS
							: GET_ROLES_FOR_GROUP), new Long(groupID));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ROLES_FOR_GROUP, ex);
		}
	}

	

	/**
	 * Add new role to database.
	 * @param newRole The role to add.
	 * @throws DbAccessException, DatamodelException
	 * @see com.galrotor.management.security.dao.RoleDao#addRole(Role)
	 */	
	@Override
	public void addRole(Role newRole) throws DbAccessException,
			DatamodelException {
		if (logger.isDebugEnabled()) {
			logger.debug("Adding new Role: " + newRole.getName());
		}

		// Only roles with container type 2 are checked for a duplicate name, and only inside the
		// policy named by their container id. Other roles are inserted without any name check.
		if (newRole.getContainerType() == Role.ROLE_CONTAINER_POLICY) {
			// a User Defined Role
			//	Validate that it does not already exist as a User Defined Role
			List roles = getRolesByPolicy(newRole.getContainerId());
			for (int i = 0; i < roles.size(); i++) {
				Role r = (Role) roles.get(i);
				// Names are compared without regard to case, so "Admin" and "admin" count as the
				// same name within one policy.
				if (r.getName().compareToIgnoreCase(newRole.getName()) == 0) {
					throw new DatamodelException(
							AMSExceptionEnum.MODEL_DUPNAME,
							new Serializable[] { newRole.getName() });
				}
			}
		}

		try {

			// The id comes from the usm_role/role_id sequence and must be set before the insert,
			// since the insert statement reads it from the role. The cast requires that the role
			// be a RoleImpl.
			assignNextID((RoleImpl) newRole);
			// The create date is stamped here, not by the caller, so any value the caller set is
			// overwritten.
			newRole.setCreateDate(new Date());
			getSqlMapExecutor().insert(ADD_ROLE, newRole);
			if (newRole.getContainerId() > 0)
				getSqlMapExecutor().insert(ADD_ROLE_TO_CONTAINER, newRole);

		} catch (SQLException ex) {
			throw DbAccessException.sql(ADD_ROLE, ex);
		}
	}

	/**
	 * Edit existing role in database.
	 * @param role The role to edit.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#editRole(Role)
	 */
	@Override
	public void editRole(Role role) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Editing Role: " + role.getName());
		}
		try {
			// The update date is stamped here just before the update, so the caller's value is
			// overwritten.
			role.setUpdateDate(new Date());
			int rowsUpdated = getSqlMapExecutor().update(EDIT_ROLE, role);
			// A count of zero means no row matched the role; this is only logged, never reported
			// to the caller.
			logger.debug("Roles updated: " + rowsUpdated);
		} catch (SQLException ex) {
			throw DbAccessException.sql(EDIT_ROLE, ex);
		}
	}

	/**
	 * Delete role from the database.
	 * @param roleID The id of the role to remove.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#deleteRole(long)
	 */
	@Override
	public void deleteRole(long roleID) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting Role: " + roleID);
		}
		try {
			int rowsDeleted = getSqlMapExecutor().delete(DELETE_ROLE,
					new Long(roleID));
			// Deleting an id that does not exist is not an error; only the count in the log shows
			// it.
			logger.debug("Roles deleted: " + rowsDeleted);
		} catch (SQLException ex) {
			throw DbAccessException.sql(DELETE_ROLE, ex);
		}

	}

	/**
	 * Gets a list of all roles from the database.
	 * @return A list of Role objects.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getAllRoles()
	 */
	@Override
	public List getAllRoles() throws DbAccessException {
		logger.debug("Getting all Roles");
		try {
			// The statement takes no parameter, so null is passed.
			return getSqlMapExecutor().queryForList(GET_ALL_ROLES, null);
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_ALL_ROLES, ex);
		}
	}

	/**
	 * Get a single function role from the database.
	 * @param fId The id of the function being checked.
	 * @return The Role found corresponding to the function.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getSingleFunctionRole(long)
	 */
	@Override
	public Role getSingleFunctionRole(long fId) throws DbAccessException {
		// A function with no single function role gives null, not an exception.
		Role result = null;
		try {
			result = (Role) getSqlMapExecutor().queryForObject(GET_SINGLE_FUNCTION_ROLE, new Long(
					fId));
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_SINGLE_FUNCTION_ROLE, ex);
		}

		return result;
	}
	
	/**
	 * Adds a group to a Role.
	 * @param roleId
	 * @param groupid
	 * @throws DbAccessException
	 */
	@Override
	public void addGroupToRole(long roleId, long groupid) throws DbAccessException {
		Map params = new HashMap();
		Date now = new Date();
		
		params.put("group_id", new Long(groupid));
		params.put("role_id", new Long(roleId));
		params.put("map_date", now);
		// The map_by column is filled with the same global policy constant that the other mapping
		// methods use.
		params.put("map_by", new Long(DEFAULT_GLOBAL_POLICY));
		
		try {
			getSqlMapExecutor().insert(ADD_GROUP_TO_ROLE, params);
		} catch (SQLException ex) {
			throw DbAccessException.sql(ADD_GROUP_TO_ROLE, ex);
		}
	}
	
	
	/**
	 * Adds a user to a Role.
	 * @param roleId
	 * @param userid
	 * @throws DbAccessException
	 */
	@Override
	public void addUserToRole(long roleId, long userid) throws DbAccessException {
		Map params = new HashMap();
		Date now = new Date();
		
		params.put("user_id", new Long(userid));
		params.put("role_id", new Long(roleId));
		params.put("map_date", now);
		params.put("map_by", new Long(DEFAULT_GLOBAL_POLICY));
		
		try {
			// The insert result is cast to String only so it can be traced; nothing else reads it.
			String groupIdStr = (String)getSqlMapExecutor().insert(ADD_USER_TO_ROLE, params);
			logger.trace("got groupIDStr: " + groupIdStr);
		} catch (SQLException ex) {
			throw DbAccessException.sql(ADD_USER_TO_ROLE, ex);
		}
	}
	
	/**
	 * Delete Group from specific role in given policy
	 * @param policyId
	 * @param roleId
	 * @param groupId
	 * @throws DbAccessException
	 */
	@Override
	public void deleteGroupFromRole(long policyId, long roleId, long groupId)
	throws DbAccessException {
		Map params = new HashMap();
		params.put("group_id", new Long(groupId));
		params.put("policy_id",new Long(policyId));
		params.put("role_id",new Long(roleId));
		
		try {
			// All three ids narrow the delete to one group in one role within one policy.
			getSqlMapExecutor().delete(DELETE_GROUP_FROM_ROLE, params);
		} catch (SQLException ex) {
			throw DbAccessException.sql(DELETE_GROUP_FROM_ROLE, ex);
		}
	}
	
	/**
	 * Delete User from specific role in given policy
	 * @param policyId
	 * @param roleId
	 * @param userId
	 * @throws DbAccessException
	 */
	@Override
	public void deleteUserFromRole(long policyId, long roleId, long userId)
	throws DbAccessException {
		Map params = new HashMap();
		params.put("user_id", new Long(userId));
		params.put("policy_id",new Long(policyId));
		params.put("role_id",new Long(roleId));
		
		try {
			getSqlMapExecutor().delete(DELETE_USER_FROM_ROLE, params);
		} catch (SQLException ex) {
			throw DbAccessException.sql(DELETE_USER_FROM_ROLE, ex);
		}
	}
	
	/**
	 * Maps a tab separated list of group names to Role
	 */
	@Override
	public void setGroupsByNameForRole(long roleId, String groupNames)
	throws DbAccessException {
		try {
			getSqlMapExecutor().delete(DELETE_GROUPMAPPINGS_FOR_ROLE,
					new Long(roleId));
			
			// Only the inserts are batched; the delete above runs at once, so a failure while the
			// batch runs leaves the role with fewer group mappings than before, or none.
			getSqlMapExecutor().startBatch();
			if (groupNames != null && !groupNames.trim().equals("")) {
				// Names are split on single tabs only, so two adjacent tabs yield an empty name
				// that is still inserted; the trim check above only guards against a wholly blank
				// string.
				String[] groups = groupNames.split("\t");
				// One parameter map is reused for every insert, and only group_name changes per
				// pass, so each batched statement must read its values when it is added rather
				// than when the batch runs.
				Map params = new HashMap();
				Date now = new Date();
				params.put("role_id", new Long(roleId));
				params.put("policy_id", new Long(DEFAULT_GLOBAL_POLICY));
				params.put("map_date", now);
				params.put("map_by", new Long(DEFAULT_GLOBAL_POLICY));
				for (int i = 0; i < groups.length; i++) {
					params.put("group_name", groups[i]);
					getSqlMapExecutor().insert(ADD_ROLEMAPPING_FOR_GROUPBYNAME, params);
				}
			}
			getSqlMapExecutor().executeBatch();
		} catch (SQLException ex) {
			throw DbAccessException.sql(SET_GROUPS_BY_NAME_FOR_ROLE, ex);
		}
	}
	
	/**
	 * Delete Group From All Mapped Roles
	 * @param groupId group ID to be deleted
	 * @throws DbAccessException
	 */
	@Override
	public void deleteGroupFromAllRoles(long groupId) throws DbAccessException {
		try {
			// Removes every role mapping of the group in every policy.
			getSqlMapExecutor().delete(DELETE_GROUP_FROM_ALL_ROLES,
					new Long(groupId));
		} catch (SQLException ex) {
			throw DbAccessException.sql(DELETE_GROUP_FROM_ALL_ROLES, ex);
		}
	}
	
	/**
	 * Delete User From All Mapped Roles
	 * @param userId user ID to be deleted
	 * @throws DbAccessException
	 */
	@Override
	public void deleteUserFromAllRoles(long userId) throws DbAccessException {
		try {
			// Removes every role mapping of the user in every policy.
			getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_ROLES,
					new Long(userId));
		} catch (SQLException ex) {
			throw DbAccessException.sql(DELETE_USER_FROM_ALL_ROLES, ex);
		}
	}
	
	/**
	 * Sets the policy-role id mappings for given User.
	 * @param userId - The user for whom the policy-role ids need to be set.
	 * @param roleIds - A list of role ids.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#mapUserToRoles
	 */
	@Override
	public void mapUserToRoles(long userId, List roleIds)
	throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting Policy-Role Ids for User: " + userId);
		}
		
		try{
			Map params = new HashMap();
			params.put("user_id", new Long(userId));
			
			// Every existing role mapping of the user is removed before the new ones are added, so
			// the list passed in replaces the user's roles rather than adding to them. An empty
			// list leaves the user with no roles.
			getSqlMapExecutor().delete(DELETE_USER_FROM_ALL_ROLES, new Long(userId));
			Date now = new Date();
			
			// The batch covers only the inserts; if executeBatch fails, the delete above has
			// already run.
			getSqlMapExecutor().startBatch();
			// Each element must be a Long; any other type fails the cast with a
			// ClassCastException, which the SQLException handler does not catch.
			for (int i = 0; i < roleIds.size(); i++) {
				Long roleId = (Long)roleIds.get(i);
				params.put("role_id", roleId);
				params.put("map_date", now);
				params.put("map_by", new Long(DEFAULT_GLOBAL_POLICY));
				getSqlMapExecutor().insert(ADD_USER_TO_ROLE, params);
			}
			getSqlMapExecutor().executeBatch();
		} catch (SQLException ex) {
			throw DbAccessException.sql(MAP_USER_TO_ROLES, ex);
		}
	}
	
	/**
	 * Sets the role id mappings for given group across all policies.
	 * 
	 * @param groupId - The group for whom the role ids need to be set.
	 * @param roleIds - A list of role ids.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#mapGroupToRoles
	 */
	@Override
	public void mapGroupToRoles(long groupId, List roleIds) throws DbAccessException {
		// when mapping across policies, ensure that the group is removed
		// from roles when its not supposed to be added
		// Get the roles currently mapped to the group
		List rolesForGroup = getRolesForGroup(groupId, false);
		
		List roleIdsForGroup = new ArrayList();
		for (Iterator iter = rolesForGroup.iterator(); iter.hasNext();) {
			Object nextObject = iter.next();
			if (nextObject instanceof Role) {
				roleIdsForGroup.add(new Long(((Role)nextObject).getRoleID()));
			}
		}		
		
		// Passing the current role ids as the ones to remove makes the new list replace the
		// group's mappings instead of adding to them.
		mapGroupToRoles(groupId, roleIds, roleIdsForGroup);		
	}	
	
	
	
	/**
	 * Sets the role id mappings for given group across all policies.
	 * 
	 * @param groupId - The group for whom the role ids need to be set.
	 * @param roleIdsToMap - A list of role ids to map for the group.
	 * @param availableRoleIds - A list of role ids to un-map, if necessary.
	 * @throws DbAccessException
	 * 
	 * @see com.galrotor.management.security.dao.RoleDao#mapGroupToRoles
	 */
	@Override
	public void mapGroupToRoles(long groupId, List roleIdsToMap, List availableRoleIds)	throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Setting Policy-Role Ids for Group: " + groupId);
		}
		
		try{
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			// delete the group's mappings to the available roles.
			for (Iterator iter = availableRoleIds.iterator(); iter.hasNext();) {
				Object nextObject = iter.next();
				// Entries that are not Long are skipped quietly here, while the insert loop below
				// casts without checking, so the two lists are held to different rules.
				if (nextObject instanceof Long) {
					Long roleId = (Long)nextObject;
					
					Map params = new HashMap();
					params.put("group_id", new Long(groupId));
					// Only group_id and role_id are given, so the delete is not narrowed to one
					// policy as in deleteGroupFromRole.
					params.put("role_id", roleId);
					
					sqlMapExecutor.delete(DELETE_GROUP_FROM_ROLE, params);
					
				}
			}
			
			// Insert an entry for each role requested.
			sqlMapExecutor.startBatch();
			// One timestamp is shared by every mapping created in this call.
			Date now = new Date();
			for (int i = 0; i < roleIdsToMap.size(); i++) {
				Long roleId = (Long)roleIdsToMap.get(i);
				Map params = new HashMap();
				params.put("group_id", new Long(groupId));
				params.put("role_id", roleId);
				params.put("map_date", now);
				params.put("map_by", new Long(DEFAULT_GLOBAL_POLICY));
				
				sqlMapExecutor.insert(ADD_GROUP_TO_ROLE, params);
			}
			sqlMapExecutor.executeBatch();
		} catch (SQLException ex) {
			throw DbAccessException.sql(MAP_GROUP_TO_ROLES, ex);
		}

	}	
	
	/**
	 * Get all user defined roles for a particular user and set of groups, against a given policy.
	 * @param userId The user id of the user to limit the search to.
	 * @param policyId The policy id of the policy for which search needs to be done
	 * @param groupIds The list of groups to use in the search.
	 * @return The list of Roles associated with that user and groups within the policy.
	 * @throws DbAccessException
	 * @see com.galrotor.management.security.dao.RoleDao#getUserRolesForUserForPolicy
	 */		
	@Override
	public List getUserRolesForUserForPolicy(long userId, long policyId, int[] groupIds) throws DbAccessException{

		logger.debug("Executing: getUserRolesForUserForPolicy");
		
		// As in getRolesForUserAndGroups, no groups is passed on as null.
		int[] groupArr = groupIds;
		if(groupArr != null && groupArr.length == 0) {
			groupArr = null;
		}
		
		Map params = new HashMap();
		params.put("user_id", new Long(userId));
		params.put("policy_id", new Long(policyId));
		params.put("groupIdList", groupArr);
		try{
			List result = getSqlMapExecutor().queryForList(GET_USER_ROLES_FOR_USER_FOR_POLICY, params);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_USER_ROLES_FOR_USER_FOR_POLICY, ex);
		}
	}
	
	@Override
	public List getUserRolesForPolicies(long userID, int[] groupIDs, List policies)
	throws DbAccessException{
		logger.debug("Executing: getUserRolesForPolicies");
		
		if(policies.size() == 0) {
			return new ArrayList();
		}
		
		int[] groupArr = groupIDs;
		if(groupArr != null && groupArr.length == 0) {
			groupArr = null;
		}
		
		// The policies are handed to the SQL map as a UserGroupsAndPolicies object rather than a
		// plain map.
		UserGroupsAndPolicies ugp = new UserGroupsAndPolicies(userID, groupArr, policies); 
		
		try{
			List result = getSqlMapExecutor().queryForList(GET_USER_ROLES_FOR_POLICIES, ugp);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_USER_ROLES_FOR_USER_FOR_POLICY, ex);
		}
	}
	
	@Override
	public List getMemberRolesForPolicy(long policyId) throws DbAccessException {
		logger.debug("Executing: GET_MEMBER_ROLES_FOR_POLICY");
		Map params = new HashMap();
		params.put("policy_id", new Long(policyId));
		
		try{
			List result = getSqlMapExecutor().queryForList(GET_MEMBER_ROLES_FOR_POLICY, params);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_MEMBER_ROLES_FOR_POLICY, ex);
		}
		
	}
	
	@Override
	public List getMemberRolesForPolicies(List policies) throws DbAccessException {
		logger.debug("Executing: GET_MEMBER_ROLES_FOR_POLICIES");
		Map params = new HashMap();
		List idList = new ArrayList();
		
		// Same early return for an empty list; the policy ids collected below are narrowed to int,
		// so an id above Integer.MAX_VALUE would wrap around.
		if(policies.size() == 0) {
			return idList;
		}
		
		Iterator scan = policies.iterator();
		Policy p;
		while(scan.hasNext()) {
			p = (Policy)scan.next();
			// The SQL map receives ids as Integer values, not the long that getID returns.
			idList.add(new Integer((int)p.getID()));
		}
		
		params.put("policyIDs", idList);
		
		try{
			List result = getSqlMapExecutor().queryForList(GET_MEMBER_ROLES_FOR_POLICIES, params);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_MEMBER_ROLES_FOR_POLICIES, ex);
		}
		
	}
	
	@Override
	public List getPartitionUserRolesForUser(long userId, long partitionId, int[] groupIds) throws DbAccessException {
		logger.debug("Executing: GET_PARTITION_USER_ROLES_FOR_USER");
		
		int[] groupArr = groupIds;
		if(groupArr != null && groupArr.length == 0) {
			groupArr = null;
		}
		
		Map params = new HashMap();
		params.put("user_id", new Long(userId));
		params.put("partition_id", new Long(partitionId));
		params.put("groupIdList", groupArr);
		
		try{
			List result = getSqlMapExecutor().queryForList(GET_PARTITION_USER_ROLES_FOR_USER, params);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_PARTITION_USER_ROLES_FOR_USER, ex);
		}
		
	}
	
	@Override
	public List getGlobalPolicyUserRolesForUser(long userId, long partitionId, int[] groupIds) throws DbAccessException {
		logger.debug("Executing: GET_GPOLICY_USER_ROLES_FOR_USER");
		
		int[] groupArr = groupIds;
		if(groupArr != null && groupArr.length == 0) {
			groupArr = null;
		}
		
		Map params = new HashMap();
		params.put("user_id", new Long(userId));
		params.put("partition_id", new Long(partitionId));
		params.put("groupIdList", groupArr);
		
		try{
			List result = getSqlMapExecutor().queryForList(GET_GPOLICY_USER_ROLES_FOR_USER, params);
			Locale loc = DaoI18NHelper.getInstance().getLocale();
			DaoI18NHelper.getInstance().setDisplayNamesForList(result, loc);
			return result;
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_GPOLICY_USER_ROLES_FOR_USER, ex);
		}
		
	}
	
	
	@Override
	public List getSingleFunctionRolesForUser(long userId, long appId) throws DbAccessException {
		logger.debug("Executing:" + GET_SINGLE_FUNCTION_ROLES_FOR_USER);
		
		Map params = new HashMap();
		params.put("user_id", new Long(userId));
		params.put("app_id", new Long(appId));
		try {
		// The results are not given display names.
		return getSqlMapExecutor().queryForList(GET_SINGLE_FUNCTION_ROLES_FOR_USER, params);
		} catch (SQLException ex) {
			throw DbAccessException.sql(GET_SINGLE_FUNCTION_ROLES_FOR_USER, ex);
		}
	}
	
	/**
	 * Get all roles given list of group Ids
	 * @param groupsList - comma separated list of group IDs
	 */
	
	@Override
	public List getRolesForGroupList(String groupsList) throws DbAccessException {
		logger.debug("Executing:" + GET_ROLES_FOR_GROUP_LIST);
		Map params = new HashMap();
		// The input must be a comma separated list of plain integers; a space, an empty entry or a
		// non-number makes parseInt throw NumberFormatException, which is not turned into a
		// DbAccessException. A null list throws NullPointerException.
		String[] groups = groupsList.split(",");
		
		int[] groupIds = new int[groups.length];
		for (int i = 0; i < groups.length; i++) {
			groupIds[i] = Integer.parseInt(groups[i]);
		}
		
		// The ids are passed as an int array under the key groupIds.
		params.put("groupIds", groupIds);
		try {
			return getSqlMapExecutor().queryForList(GET_ROLES_FOR_GROUP_LIST, params);
	} catch (SQLException ex) {
		throw DbAccessException.sql(GET_ROLES_FOR_GROUP_LIST, ex);
	}
}
	
}
