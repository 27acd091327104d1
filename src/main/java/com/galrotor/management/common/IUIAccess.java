package com.galrotor.management.common;

import com.galrotor.management.security.datamodel.Role;
import com.pridaria.auth.data.USMApplication;
import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMObject;
import com.pridaria.auth.data.USMObjectType;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMUser;

import java.util.HashMap;

/**
 * This is the interface used to perform administrative functions to Unica Security Server. Users who are
 * super administrator have the role of super admin/admin in a policy belonging to global partition.
 */

public interface IUIAccess extends IASMAccess {
	/**
	 * Lists all the applications defined. 
	 * @return An array of USMApplication objects 
	 * @throws Exception 
	 */
	public USMApplication[] listApplications() throws Exception;
	
	/**
	 * Lists all the partitions with localized names of the partition names
	 * @return An array of USMPartition objects 
	 * @throws Exception 
	 */
	public USMPartition[] listPartitions() throws Exception;
	
	/**
	 * Lists all users. 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */	
	public USMUser[] listAllUsers() throws Exception;
	
	/**
	 * Lists all users sort by orderBy. 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */	
	public USMUser[] listAllUsersOrderBy(String orderBy) throws Exception;

	
	/**
	 * Lists all users.
	 * @return An array of String arrays
	 * @throws Exception 
	 */
	public String[][] listAllUsersInArray() throws Exception;
	
	/**
	 * List one user 
	 * @param user 
	 * @return An array of USMUser object 
	 * @throws Exception 
	 */
	public USMUser[] listOneUser(USMUser user) throws Exception;

	/**
	 * List all users in a given status
	 * @param UserStatus
	 * @return An array of USMUser objects 
	 * @throws Exception
	 */
	public USMUser [] listAllUsersByStatus(String UserStatus) throws Exception;

	/**
	 * Gets a single group. 
	 * @param groupName 
	 * @return A USMGroup object 
	 * @throws Exception 
	 */
	public USMGroup getGroup(String groupName) throws Exception;

	/**
	 * Lists users not in a group 
	 * @param groupName 
	 * @return An array of USMUser objects 
	 * @throws Exception 
	 */
	public USMUser[] listUsersNotInGroup(String groupName) throws Exception;

	/**
	 * list the user and all users belonging to each user's group
	 * @return a map containing all users and user's all other user who belong to the same group.  
	 * user object is the key, hashset with other user objects is the value.
	 * @throws Exception 
	 */
	public HashMap listUsersAndGroups() throws Exception;
	/**
	 * list all group and all users belonging to each group
	 * @return a map containing group name and users belongs to each group.
	 * @throws Exception 
	 */
	public HashMap listGroupsAndUsers() throws Exception;

	/**
	 * Adds a new user. 
	 * @param usmuser 
	 * @throws Exception 
	 */
	public void addUser(USMUser usmuser) throws Exception;
	
	/** 
	 * Lists all the db accesses. 
	 * @return An array of USMDAccess objects 
	 * @throws Exception 
	 */
	public USMDBAccess[] listDbAccess() throws Exception;
	
	/**
	 * Add the specified user name and password 
	 * @param dbAccessName 
	 * @param userName 
	 * @param password 
	 * @param partitionName 
	 * @return 
	 * @throws Exception 
	 */
	public int addDBAccess( String dbAccessName, String userName, String password, String partitionName) throws Exception;
	
	/** 
	 * Add a group specified by a USM group object. 
	 * @param group 
	 * @throws Exception 
	 */
	public void addGroup (USMGroup group) throws Exception;
	
	/** 
	 * Removes a user and deletes the corresponding token in secsit. 
	 * @param userLogIn 
	 * @throws Exception 
	 */
	public void removeUser(String userLogIn) throws Exception;
	
	/** 
	 * Removes a single group; also removes all the ACLs associated with this group. 
	 * @param groupName 
	 * @throws Exception 
	 */
	public void removeGroup (String groupName) throws Exception;

	/** 
	 * Lists all the object types.  
	 * @return An array of USMObjectType objects 
	 * @throws Exception 
	 */	
	public USMObjectType[] listObjectTypes() throws Exception;

	/**
	 * Updates an object, specified by a USM object
	 * @param obj 
	 * @throws Exception 
	 */
	public void updateObject(USMObject obj) throws Exception;

	/**
	 * Updates a user, specified by a USM user object.  
	 * @param user 
	 * @throws Exception 
	 */
	public void updateUser(USMUser user) throws Exception;
	
	/**
	 * Updates a user with the given partition
	 * @param userName 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void setUserPartition(String userName, String partitionName) throws Exception;
	
	/** 
	 * Updates a dbAccess. 
	 * @param DBAccessName 
	 * @param userName 
	 * @param password 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void updateDbAccess( String DBAccessName, String userName, String password, String partitionName) throws Exception;

	/**
	 * Updates a group, specified by a USM object.
	 * @param group 
	 * @throws Exception 
	 */
	public void updateGroup(USMGroup group) throws Exception;

	/** 
	 * clear up all the object access 
	 * @param userName 
	 * @param objectName 
	 * @param objectType 
	 * @throws Exception 
	 */
	public void clearObjectAccess(String userName, String objectName, String objectType) throws Exception;
	
	/**
	 * @param groupName 
	 * @param functionName 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void grantSingleGroupAccessToFunction(String groupName, String functionName, String partitionName) throws Exception;

	/** grantGroupsAccessToFunction() - sets up group access to a function in a single application. 
	 * @param groupName 
	 * @param functionName 
	 * @param applicationName 
	 * @param partitionName 
	 * @throws Exception
	 */
	public void grantGroupsAccessToFunction (String groupName, String functionName, String applicationName, String partitionName) throws Exception;
	
	/** grantGroupsAccessToSingleFunctionRole() - sets up group access to a single-function role. 
	 * @param groupName 
	 * @param roleName 
	 * @param partitionName 
	 * @throws Exception
	 */
	public void grantGroupsAccessToSingleFunctionRole (String groupName, String roleName, String partitionName) throws Exception;
	
	/** 
	 * Removes user access to an object. 
	 * @param userName 
	 * @param objectName 
	 * @param objectType 
	 * @param aclPerm
	 * @throws Exception 
	 */
	public void revokeUserAccessToObject(String userName, String objectName, String objectType,String aclPerm) throws Exception;
	
	/**
	 * Removes group access to an object.
	 * @param groupName 
	 * @param objectName 
	 * @param objectType 
	 * @param partition
	 * @throws Exception 
	 */
	public void revokeGroupAccessToObject(String groupName, String objectName, String objectType,String partition) throws Exception;

	/**
	 * Map a list of groups to user 
	 * @param userName 
	 * @param groupNames 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void mapGroupsToUser(String userName, String groupNames, String partitionName) throws Exception;
	
	/** 
	 * Map a list of Users to Group 
	 * @param groupName 
	 * @param userNames 
	 * @param partitionName 
	 * @throws Exception 
	 */
	public void mapUsersToGroup (String groupName, String userNames, String partitionName) throws Exception;

	/**
	 * Lists all groups defined 
	 * @return A string array array list all the group info
	 * @throws Exception 
	 */
	public String[][] listAllGroupsInArray() throws Exception;

	/** 
	 * Lists groups that have a function 
	 * @param functionName 
	 * @return An USMGroup array
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsForFunction(String functionName) throws Exception;

	/**
	 * Lists groups that have a role 
	 * @param roleName 
	 * @return An USMGroup array
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsForRole(String roleName) throws Exception;

	/** 
	 * Lists groups that have a role that is used for a single function. 
	 * @param roleName The name of the role 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsForRoleWithSingleFunction(String roleName) throws Exception;

	/** 
	 * Lists groups that do not have a role. 
	 * @param roleName 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsNotForRole(String roleName) throws Exception;

	/** 
	 * Lists groups that do not have a role that are used for a single function.  
	 * @param functionName 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsNotForRoleWithSingleFunction (String functionName) throws Exception;

	/** 
	 * listGroupsNotForFunction() - Lists groups that do not have a function. 
	 * @param functionName 
	 * @return An array of USMGroup objects 
	 * @throws Exception 
	 */
	public USMGroup[] listGroupsNotForFunction(String functionName) throws Exception;
	
	/**
	 * Lists all the functions that for an application.  
	 * @param appName 
	 * @return An array of USMFunction objects 
	 * @throws Exception 
	 */
	public USMFunction[] listFunctionsForApp(String appName) throws Exception;
	
	/**
	 * List the roles for an Application
	 * @param AppName
	 * @return Roles
	 * @throws Exception
	 */
	public Role[] listRolesForApp(String AppName) throws Exception;
	
	/**
	 * Validate the specified user has a certain function in the specified application.  
	 * @param userName 
	 * @param appName 
	 * @param functionName 
	 * @return True or False 
	 * @throws Exception 
	 */
	public boolean isUserValidForAppFunction(String userName, String appName, String functionName) throws Exception;
	
	/** 
	 * Validate if a specified user has a certain access permission for the object.  
	 * @param userName 
	 * @param objectName 
	 * @param objectType 
	 * @return True or False
	 * @throws Exception 
	 */
	public boolean isUserValidForObject(String userName, String objectName, String objectType) throws Exception;
	
	/** 
	 * Validate if a specified user has the access permission to the application.
	 * @param userName 
	 * @param appName 
	 * @return True or False
	 * @throws Exception 
	 */
	public boolean isUserValidForApp(String userName, String appName) throws Exception;

	/**
	 * Reset password for the specified user name. Deletes the OS password.
	 * @param username 
	 * @param oldpassword 
	 * @param newpassword 
	 * @return 
	 * 0 - success 
	 * 1 - error bad password 
	 * 2 - error user not found in internal database 
	 * -1 - error unknown error 
	 * @throws Exception 
	 */
	public int resetPassword(String username, String oldpassword, String newpassword) throws Exception;
	
	/**
	 * Reset password for the specified user name. Deletes the OS password.
	 * @param username 
	 * @param newpassword 
	 * @return 
	 * 0 - success 
	 * 1 - error bad password 
	 * 2 - error user not found in internal database 
	 * -1 - error unknown error 
	 * @throws Exception 
	 */
	public int resetPassword(String username, String newpassword) throws Exception;
	
	/**
	 * Delete a db access
	 * @param dbaccessName
	 * @param partition
	 * @throws Exception
	 */
	public void removeDbAccess(String dbaccessName, String partition) throws Exception;

}
