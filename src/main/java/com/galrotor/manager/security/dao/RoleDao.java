package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This interface is the DAO for the Role Entity
 *
 */
public interface RoleDao
{
    /** DAO Bean Name in Spring */
    public static final String ROLE_DAO_BEAN_NAME = "RoleDao"; 
    
	/**
	 * This method returns the role whose ID matches the given identifier
	 *
	 * @param roleId the ID of the role to find
	 *
	 * @return the role whose ID matches the passed identifier
	 */
	public Role getRole(long roleId) throws DbAccessException;

    /**
	 * This method returns the role whose name matches the given identifier
	 *
	 * @param roleName the name of the role to find
	 *
	 * @return the first role whose name matches the passed identifier
	 * @throws DbAccessException
	 */
	public Role getRoleByName(String roleName) throws DbAccessException;

    /**
	 * This method returns all roles whose name matches the given string
	 *
	 * @param roleName the name of the role to find
	 *
	 * @return list of roles whose name match the passed string
	 * @throws DbAccessException
	 */
	public List<Role> getRolesByName(String roleName) throws DbAccessException;

    /**
     * This method returns all roles that are associated with the given user
     *
     * @param userId the ID of the user we need the roles of
     *
     * @return the list of roles for the user ID given
     */
	public List<Role> getRolesForUser(long userId) throws DbAccessException;

	 /**
     * This method returns all roles of the given type that are associated with the given user ID
     *
     * @param userId the ID of the user we need the roles of
     * @param type the type of roles to search
     *
     * @return the list of roles for the user ID and type given
     */
	public List<Role> getRolesForUserByType(long userId, int type) throws DbAccessException;

	/**
	 * This method adds the given role to the system
	 *
	 * @param role the role to add
	 *
     * @throws DbAccessException
	 */
	public void addRole(Role role) throws DbAccessException, DatamodelException;

	/**
	 * This method edits the role whose ID matches the given identifier
	 *
	 * @param role the role to edit
	 *
     * @throws DbAccessException
	 */
	public void editRole(Role role) throws DbAccessException;

	/**
	 * This method deletes the role whose ID matches the given identifier
	 *
	 * @param roleId the ID of the role to delete
	 *
     * @throws DbAccessException
	 */
	public void deleteRole(long roleId) throws DbAccessException;

	/**
	 * This method returns all roles in the system
	 *
	 * @return the list of all roles in the system
	 */
	public List<Role> getAllRoles() throws DbAccessException;

    /**
     * This method returns all the roles in the system for the given type
     *
     * @param type the role type to search
     *
     * @return the list of roles for the type given
     * @throws DbAccessException
     */
	public List<Role> getAllRolesForType(int type) throws DbAccessException;

	/**
     * This method returns all the roles in the system for the given application Id
     *
     * @param applicationId the application ID to search 
     *
     * @return the list of roles for the application type given
     * @throws DbAccessException
     */
	public List<Role> getAllRolesForApplication(int applicationId) throws DbAccessException;
	
	
	/**
     * This method returns all the roles in the system for the given type and given partition
     *
     * @param type the role type to search
     * @param partitionId the partition ID to search
     *
     * @return the list of roles for the type given
     * @throws DbAccessException
     */
	public List<Role> getAllRolesForTypeAndPartition(int type, Long partitionId) throws DbAccessException;
	
	/**
     * This method returns all the roles in the system for the given type and given partition matching with criteria.  
     * @param firstResult the first entity index in the returned result
     * @param numResult the maximum number of results returned
     * @param type the role type to search
     * @param partitionId the partition ID to search
     * 
     * @return the list of roles for the type given
     * @throws DbAccessException
     */
	public List<Role> getAllRolesForTypeAndPartitionCriteria(int firstResult, int numResult, int type, Long partitionId)throws DbAccessException; 
	
	/**
     * This method returns all the roles in the system for the given type and given partition matching with name.  
     * @param name the role name to search
     * @param type the role type to search
     * @param partitionId the partition ID to search
     * 
     * @return the list of roles for the type given
     * @throws DbAccessException
     */
	public List<Role> getAllRolesForTypeAndPartitionForName(String name,int type, Long partitionId)throws DbAccessException;
	
    /**
     * This method returns all the joined roles that an parent role contains
     *
     * @param roleId the parent role ID
     *
     * @return the list of roles
     * @throws DbAccessException
     */
	public List<Role> getChildrenForRole(long roleId) throws DbAccessException;

	 /**
     * This method returns all roles of the given type that an parent role contains
     *
     * @param roleId the parent role ID
     * @param type the type of roles to search
     *
     * @return the list of roles
     * @throws DbAccessException
     */
	public List<Role> getChildrenForRoleByType(long roleId, int type) throws DbAccessException;

	/**
     * This method returns all parent roles of the child role provided
     *
     * @param roleId the child role ID
     *
     * @return the list of parent roles
     * @throws DbAccessException
     */
	public List<Role> getParentsForRole(long roleId) throws DbAccessException;

	/**
     * This method returns all roles that have no parents
     *
     * @return the list of root roles
     * @throws DbAccessException
     */
	public List<Role> getRootRoles() throws DbAccessException;

	/**
     * This method associates a user ID to a role ID
     *
     * @param userId the user ID
     * @param roleId the role ID
     *
     * @throws DbAccessException
     */
	public void addUserToRole(long userId, long roleId) throws DbAccessException;

	/**
     * This method deletes the mapping between a user ID and role ID
     *
     * @param roleId the role ID
     * @param userId the user ID
     *
     * @throws DbAccessException
     */
	public void deleteUserFromRole(long roleId, long userId) throws DbAccessException;

    /**
     * This method deletes records which map the given user ID with any role
     *
     * @param userId the user to unlink
     * @throws DbAccessException
     */
	public void deleteUserFromAllRoles(long userId) throws DbAccessException;
	
	/** 
	 * This method deletes the corresponding group referenced user mappings.  
	 * @param userId
	 * @throws DbAccessException
	 * 
	 */
	
	public void deleteUserFromAllGroups(long userId) throws DbAccessException;

	/**
     * This method deletes records which map the given list of Ids with any roles
     *
     * @param userIds the list of Ids to unlink
     * @throws DbAccessException
     */
    public void deleteUsersFromAllGroups(List<Long> userIds) throws DbAccessException;

    /**
     * Removes exactly the given user-role mappings, while the deleteUserFrom methods remove all
     * mappings for a user.
     */
    public void deleteUserRoleMaps(Collection<UserRoleMap> userRoleMaps) throws DbAccessException;

    /**
     * This method deletes records which map the given role ID with any user
     *
     * @param roleId the role to unlink
     * @throws DbAccessException
     */
	public void deleteRoleFromAllUsers(long roleId) throws DbAccessException;

	/**
	 * This method adds an inheritance between a parent role and a child role
	 *
	 * @param parentId the parent role ID
	 * @param childId the child role ID
     * @throws DbAccessException
	 */
	public void addRoleInheritance(long parentId, long childId) throws DbAccessException;

	/**
     * This method adds a list of roles by name to a user 
     *
     * @param roleNames
     * @param userName
     * @throws DbAccessException
     */
    public void addRolesToUserByName(String[] roleNames, String userName) throws DbAccessException;
    
    
    /**
     * This method adds a user list to role
     *
     * @param userNames
     * @param roleName
     * @throws DbAccessException
     */
    public void addUsersToRoleByName(String[] userNames, String roleName) throws DbAccessException;
    
    /**
     * This method edits user list to role
     *
     * @param userIds list of user ids
     * @param roleId target role id
     * @param isCheckBeforeSave true to look up an existing mapping before each save
     * @throws DbAccessException
     */
    public void editUsersToRole(List<Long> userIds, Long roleId, boolean isCheckBeforeSave) throws DbAccessException;

	/**
	 * This method deletes an inheritance between a parent role and a child role
	 *
	 * @param parentId the parent role ID
	 * @param childId the child role ID
     * @throws DbAccessException
	 */
	public void deleteRoleInheritance(long parentId, long childId) throws DbAccessException;

	/**
     * This method returns all the roles that are ancestors to the ones the given user has personally assigned
     *
     * @param userId the user ID
     *
     * @return the list of ancestor roles
     * @throws DbAccessException
     */
	public List<Role> getAllAncestorRolesForUser(long userId) throws DbAccessException;
	
	/**
     * This method returns all the roles of the given type that are ancestors to the ones the given user has personally assigned
     *
     * @param userId the user ID
     * @param type the type of roles to search
     *
     * @return the list of ancestor roles
     * @throws DbAccessException
     */
	public List<Role> getAllAncestorRolesForUserByType(long userId, int type) throws DbAccessException;

	/**
     * This method returns all the roles that are descendent to the ones the given user has personally assigned
     *
     * @param userId the user ID
     *
     * @return the list of descendent roles
     * @throws DbAccessException
     */
	public List<Role> getAllDescendantRolesForUser(long userId) throws DbAccessException;

	/**
     * This method returns all the roles of the given type that are descendant to the ones the given user has personally assigned
     *
     * @param userId the user ID
     * @param type the type of roles to search
     *
     * @return the list of descendent roles
     * @throws DbAccessException
     */
	public List<Role> getAllDescendantRolesForUserByType(long userId, int type) throws DbAccessException;

	/**
     * This method returns all ancestor roles of the given role
     *
     * @param roleId the child role ID
     *
     * @return the list of ancestor roles
     * @throws DbAccessException
     */
	public List<Role> getAllAncestorRoles(long roleId) throws DbAccessException;
	
	/**
     * This method returns all ancestor roles of the given type of the given role
     *
     * @param roleId the child role ID
     * @param type the type of roles to search
     *
     * @return the list of ancestor roles
     * @throws DbAccessException
     */
	public List<Role> getAllAncestorRolesByType(long roleId, int type) throws DbAccessException;

	/**
     * This method returns all descendant roles of the given role
     *
     * @param roleId the parent role ID
     *
     * @return the list of descendant roles
     * @throws DbAccessException
     */
	public List<Role> getAllDescendantRoles(long roleId) throws DbAccessException;
	
	/**
     * This method returns all roles of the given type that are descendants of the given role
     *
     * @param roleId the parent role ID
     * @param type the type of roles to search
     *
     * @return the list of descendant roles
     * @throws DbAccessException
     */
	public List<Role> getAllDescendantRolesByType(long roleId, int type) throws DbAccessException;
	
	/**
	 * This method retrieves a user role map from the CT based on the provided user ID and role ID
	 * 
	 * @param userId the ID of the user to use
	 * @param roleId the ID of the role to use
	 * 
	 * @return the associated UserRoleMap
	 */
	public UserRoleMap getUserRoleMap(long userId, long roleId) throws DbAccessException;
	
    /**
     * This method returns a list of roles created or edited with last update time larger than data provided 
     * 
     * @param partitionId the partition ID
     * @param startTime start of the update time range
     * @param endTime end of the update time range
     * 
     * @return list of roles
     * @throws DbAccessException
     */
	List<Role> getUpdatedRoles(long partitionId, long startTime, long endTime) throws DbAccessException;
	
	/**
	 * The stored columns of the role with the given id, keyed by column name.
	 */
	public Map<String, String> getRoleMapFromDatabase(Long roleId) throws DbAccessException;

	/**
	 * Setter on a DAO interface: implementations may use the product name to pick
	 * database-specific queries, so it should be set before those queries run.
	 */
	public void setDBProductName(String dbProductName);
	
	/**
	 * Partition comes before application here, the reverse order of
	 * getAllRolesForTypeAndPartition, so the arguments should be checked when calling it.
	 */
	List<Role> getAllRolesForApplicationAndPartition(long partitionId, int applicationId) throws DbAccessException;
	
}
