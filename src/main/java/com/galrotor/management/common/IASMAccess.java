package com.galrotor.management.common;

import com.galrotor.management.security.datamodel.Application;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMObject;
import com.pridaria.auth.data.USMToken;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This is the interface used to perform information requests to Unica Security Server
 */

public interface IASMAccess {
	
	/**
	 * Gets the name of the localized name of the partition name of the caller.
	 * @return The partition name.
	 */
	public String getCallerPartitionName();	
	
	/**
	 *  Adds an object
	 * @param obj 
	 * @throws Exception 
	*/
	public void addObject(USMObject obj) throws Exception;
	
	/**
	 * Deletes an object
	 * @param obj 
	 * @throws Exception 
	 */
	public void removeObject(USMObject obj) throws Exception;
	
	/**
	 * Sets up user access to an object. 
	 * @param userName 
	 * @param objectName 
	 * @param objectType 
	 * @param aclPerm
	 * @throws Exception 
	 */
	public void grantUserAccessToObject (String userName, String objectName, String objectType, String aclPerm) throws Exception;
	
	/**
	 * Sets up group access to an object. 
	 * @param groupName 
	 * @param objectName 
	 * @param objectType 
	 * @param aclPerm
	 * @throws Exception 
	 */
	public void grantGroupAccessToObject (String groupName, String objectName, String objectType,String aclPerm) throws Exception;
	
	/**
	 * Gets an array of user objects that are defined in the partition of the specified user.
	 * The partitionName parameter is the partition name for the <b>caller</b> of the method,
	 * not for the user whose properties are being retrieved.
	 * @param partitionName 
	 * @return 
	 * @throws Exception 
	 */
	public USMUser[] listUsers (String partitionName) throws Exception;
	
	/**
	 * Lists users updated since a certain date.
	 * @param applicationName Name of the application
	 * @param callerPartitionName Name of partition to search in
	 * @param updatedSince The "updated since" date
	 * @param updatedSinceInterval datatype
	 * @param status Status
	 * @return A list of USMUser objects 
	 */
	public USMUser[] listUpdatedUsers(String applicationName, String callerPartitionName, Date updatedSince, int updatedSinceInterval, String status)  throws Exception ;
	
	/**
	 *Gets a token to log on as the specified user.
	 *@param userLogIn 
	 *@param password 
	 *@param application 
	 *@return An auth token.
	 *@throws Exception 
	 */
	public USMToken getToken(String userLogIn, String password, String application) throws Exception;
	
	/**
	 *Gets the user ID by user name
	 *@param name 
	 *@return An integer containing the ID.
	 *@throws Exception 
	 */
	public long getUserId (String name) throws Exception;
	
	/**
	 *Gets the group ID by group name
	 *@param name 
	 *@return An integer containing the ID.
	 *@throws Exception 
	 */
	public long getGroupId(String name) throws Exception; 
	
	/** 
	 * Validate the token of the user and return a user object
	 * @param token 
	 * @param appName
	 * @param callerPartitionName
	 * @return validated user
	 * @throws Exception if some error occurs.
	 */
	public USMUser validateToken (String token, String appName, String callerPartitionName) throws Exception;
	
	/**
	 * Lists the users for an application function.  
	 * @param appName 
	 * @param functionName 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */
	public USMUser[] listUsersForAppFunction(String appName, String functionName) throws Exception;
	
	/**
	 * Lists the functions an application has.  
	 * @param appName 
	 * @param partitionName 
	 * @return An array of USMFunction objects 
	 * @throws Exception 
	 */
	public USMFunction[] listApplicationFunctions(String appName, String partitionName) throws Exception;
	
	/**
	 * Lists all the objects by object type.  
	 * @param objectType 
	 * @param partitionName 
	 * @return An array of USMObject objects 
	 * @throws Exception 
	 */
	public USMObject[] listObjects(String objectType, String partitionName) throws Exception;
	
	/**
	 * Get object information for an object - with specified object name, object type
	 * @param ObjectName
	 * @param ObjectType
	 * @return 
	 * @throws Exception 
	 */
	public USMObject getObject(String ObjectName, String ObjectType) throws Exception;

	/**
	 * Lists objects belonging to a partition to which the caller belongs.
	 * @param objectType The object type
	 * @return An array of USMObject objects 
	 * @throws Exception 
	 */
	public USMObject[] listObjects(String objectType) throws Exception;

	
	/**
	 *  List the groups that the user belongs to
	 *  @param userName - Name of the user
	 *  @return An array of USMGroup objects  
	 *  @throws Exception 
	 */
	public USMGroup[] listGroupsForUser(String userName) throws Exception;
	
	
	/** listGroups() - Lists all the groups defined.  
	 * @param partitionName 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroups(String partitionName) throws Exception;
	
	/**
	 * Gets all the groups in the USM
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listAllGroups() throws Exception;

	/**
	 *  List the groups that have access to the specified object
	 * @param objecttype 
	 * @param objectname 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsForObject(String objecttype, String objectname) throws Exception;
	
	/**
	 *  List the Users with direct and indirect (through groups) access to 
	 *  the specified object
	 * @param objecttype 
	 * @param objectname 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */
	public USMUser[] listUsersForObject(String objecttype, String objectname) throws Exception;
	
	/**
	 * List the Users with direct access to the specified object.
	 * (Not including users with access through groups.)
	 * @param objecttype 
	 * @param objectname 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */
	public USMUser[] listOnlyUsersForObject(String objecttype, String objectname) throws Exception;

	/** 
	 *  Validate the specified user name and password 
	 * @param username 
	 * @param password 
	 * @return 
	 * 0 - success 
	 * 1 - error bad password 
	 * 2 - error user not found in internal database 
	 * 3 - error user not found in the external/operating system
	 * 6 = login disabled 
	 * -1 - error unknown error */
	public int authenticate(String username, String password) throws Exception;
	
	
	/** 
	 *  Change password for the specified user name. Deletes the OS password.
	 * @param username 
	 * @param oldpassword 
	 * @param newpassword 
	 * @return 
	 * 0 - success 
	 * 1 - error bad password 
	 * 2 - error user not found in internal database 
	 * 3 - error user not found in the external/operating system 
	 * -1 - error unknown error 
	 * @throws Exception 
	 */
	public int changePassword(String username, String oldpassword, String newpassword) throws Exception;
	
	/** 
	 *  Change password for the specified user name. Deletes the OS password.
	 * @param username 
	 * @param oldpassword 
	 * @param newpassword 
	 * @param aclPartition 
	 * @return 
	 * 0 - success 
	 * 1 - error bad password 
	 * 2 - error user not found in internal database 
	 * 3 - error user not found in the external/operating system 
	 * -1 - error unknown error 
	 * @throws Exception 
	 */
	public int changePassword(String username, String oldpassword, String newpassword, String aclPartition) throws Exception;
	

	/**
	 * Saves the db access with a given user name 
	 * @param dbAccessName 
	 * @param userName 
	 * @param password 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void saveDbAccess(String dbAccessName, String userName,String password, String partitionName) throws Exception;

	/** getDbAccess() - Gets a db access by name
	 * @param dbAccessName 
	 * @param aclPartition 
	 * @return A USMDBAccess object 
	 * @throws Exception 
	 */
	public USMDBAccess getDbAccess(String dbAccessName, String aclPartition) throws Exception;

	/**
	 * Returns the db access entries saved for the given user name.
	 */
	public USMDBAccess[] ListDbAccessForUser(String userName) throws Exception ;

	/**
	 * Looks up a user by login name.
	 */
	public USMUser getUserObject(String userName) throws Exception;

	/**
	 * Looks up a user by numeric id. This is the same lookup as the String overload, but keyed by
	 * id.
	 */
	public USMUser getUserObject(long userId) throws Exception;
	
	/**  
	 *  Validate the specified user name and password, add application specified as one
	 *  of the conditions when generating a token
	 * @param username 
	 * @param password 
	 * @param application 
	 * @return USMFunction array
	 * @throws Exception 
	 */
	public USMFunction[] authenticate(String username, String password, String application) throws Exception;

	/**
	 * List Partitions
	 * @return A collection of partitions
	 * @throws AuthorizationException
	 */
	public Collection listAllPartitions() throws AuthorizationException;

	/**
	 * List all policies in USM for a specific partition
	 * @param partitionName (is case sensitive)
	 * @return Policy objects
	 * @throws Exception
	 */
	public List listPoliciesForPartition(String partitionName) throws Exception;

	/**
	 * Lists the partitions that the user with this id belongs to.
	 */
	public Collection listPartitionsForUser(long ID) throws AuthorizationException;


	/**
	 * Lists the roles assigned to the user with this id.
	 */
	public Collection listRolesForUser(long userID) throws AuthorizationException;


	/**
	 * Lists the roles assigned to the group with this id.
	 */
	public Collection listRolesForGroup(long groupId) throws AuthorizationException;


	/**
	 * Lists the functions that a role grants within one application. Both the role and the
	 * application are given by id.
	 */
	public Collection listAppFunctionsForRole(long roleId, long appId) throws AuthorizationException;

	/**
	 * The client locale will be used to do translation for localized functionName
	 * of USMFunction.
	 * It will be applied to getApplicationFunctionsByRole, authenticate, authenticateToken, authorizeLegacyUser APIs.
	 * 
	 * If you call this method, revert it back to default (en-US) before you return the call
	 * 
	 */
	public void setClientLocale(String clientLocale);


	/**
	 * Lists the policy roles the user receives through group membership, not through direct
	 * assignment.
	 */
	public List listGroupPolicyRoles(long userId) throws AuthorizationException;


	/**
	 * Lists the policy roles assigned directly to the user.
	 */
	public List listUserPolicyRoles(long userId) throws AuthorizationException;

	/**
	 * List all policies in USM
	 * @return Policy objects
	 * @throws Exception
	 */
	public Policy [] listAllPolicies() throws Exception;

	/**
	 * List all roles in USM
	 * @return Role objects
	 * @throws Exception
	 */
	public Role [] listAllRoles() throws Exception;
	
	/**
	 * List all roles for a given policy. General logged roles will be excluded.
	 * 
	 * @param policyId
	 * @return policy role array list
	 * @throws Exception
	 */
	public List listPolicyRoles(long policyId) throws Exception;
	
	/*
	* This interface allows the caller to map users to (ASM) roles.  Use this interface to add users to
	* (ASM) roles.... 
	*/
	
	/**
	 * Change or add the user to role(s) mapping in given policy.
	 * @param userId
	 * @param roles role arrays 
	 * @throws Exception
	 */
	public void mapUserToRoles(long userId, List roles) throws Exception;

	/*
	* This interface allows the caller to map groups to (ASM) roles.  Use this interface to add groups to
	* (ASM) roles....
	*/
	
	/**
	 * Map the groups to roles under the policy the groups assigned to.
	 * @param groupid
	 * @param roles
	 * @throws Exception
	 */
	public void mapGroupToRoles(long groupid, List roles) throws Exception;

	/** 
	 *  Get the role-based access permissions for the specified user
	 * @param username 
	 * @param appname 
	 * @param apppartition 
	 * @return An collection of FunctionBean objects
	 * @throws Exception 
	 */
	public Collection listUserRolePermissions(String username, String appname, String apppartition) throws Exception;
	
	/** listMemberRolePermissions() - Gets the role-based access permissions for the specified member
	 * @param memberName 
	 * @param memberType 
	 * @return An collection of FunctionBean objects
	 * @throws Exception 
	 */
	public Collection listMemberRolePermissions(String memberName, String memberType) throws Exception;

	/** 
	 * Lists all the Polices by policyID.
	 * @param policyId 
	 * @return A Policy object
	 * @throws Exception 
	 */
	public Policy getPolicyById(long policyId) throws Exception;
	
	/** 
	 * Lists all the Partitions by partitionID.
	 * @param partitionId 
	 * @return A Partition object
	 * @throws Exception 
	 */
	
	public Partition getPartitionById(long partitionId) throws Exception;
	
	/** 
	 * Lists all the Roles by roleID.
	 * @param roleId 
	 * @return A Role object
	 * @throws Exception 
	 */
	public Role getRoleById(long roleId) throws Exception;


	/** 
	 * Create/update a policy and all it's roles, should get back lists of roles with IDs
	 * @param policy
	 * @param arrayRoles
	 * @return updated/saved Policy
	 * @throws Exception 
	 */
	public Policy submitPolicy(Policy policy, Role[] arrayRoles) throws Exception;
	
	
	/** 
	 * Lists all the Function Categories.
	 * @return Array of Function Categories
	 * @throws Exception 
	 */
	public List listAllFunctionCategories() throws Exception;
	
	/**
	 * Lists every function, across all categories.
	 */
	public List listAllFunctions() throws Exception;

	/** 
	 * Lists all the permission records by policyID.
	 * @param policyId
	 * @return Array of permission
	 * @throws Exception 
	 */	
	public List listAllPolicyPermissions(long policyId) throws Exception;
	
	/**
	 * Lists all permission records for the partition with this id.
	 */
	public List listAllPartitionPermissions(long partitionId) throws Exception;
	
	/**
	 * Resolves the application that the given token was issued for.
	 */
	public Application getAppByToken(String token) throws Exception;
	
	/**
	 * Returns the application that this access object is bound to.
	 */
	public Application getApplication() throws Exception;
	
	/**
	 * Replaces or adds the permission records of one policy.
	 */
	public void submitPolicyPermissions(long policyId,PermissionBean [] permissionList) throws Exception;
	
	/**
	 * The partition is given by name here, while the other role and permission lookups take ids.
	 */
	public List listPartitionRoles(String partName) throws Exception;
	
	/**
	 * Creates or updates roles under a policy and a partition. The returned array carries the
	 * saved roles, which may now have ids assigned.
	 */
	public Role[] submitRoles(long policyId, long partitionId, Role[] partitionRoles) throws Exception;
	
	/**
	 * Returns the same groups as listAllGroups, rendered as one XML string.
	 */
	public String listAllGroupsInXML() throws Exception;
	
	/**
	 * Looks up a group by its numeric id.
	 */
	public USMGroup getGroupById(long groupId) throws Exception;

}
