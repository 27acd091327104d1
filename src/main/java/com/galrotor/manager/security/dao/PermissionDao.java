package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;

import java.util.List;

/**
 * 
 * This interface is the DAO for the Permission Entity
 * 
 */
public interface PermissionDao
{
    //Permission retrieval methods
    /**
     * This method returns the permission whose ID matches the given identifier
     * 
     * @param permissionId the ID of the permission to find
     * 
     * @return Permission whose ID matches the given identifier
     * 
     * @throws DbAccessException
     */
    public Permission getPermission( long permissionId ) throws DbAccessException;
    
    /**
     * This method returns the permission whose name matches the given identifier
     * 
     * @param permissionName the name of the permission to find
     * 
     * @return Permission whose name matches the given identifier
     * 
     * @throws DbAccessException
     */
    public Permission getPermissionByName( String permissionName ) throws DbAccessException;
    
    /**
     * This method returns the permission that allows the given operation
     * 
     * @param operation the operation to check
     * 
     * @return the permission associated to the given operation
     * 
     * @throws DbAccessException
     */
    public Permission getPermissionForOperation( String operation ) throws DbAccessException;
    
    /**
     * This method returns all roles who have in their permission list the permission with the given ID
     * 
     * @param permissionId the ID of the permission whose roles we are searching
     * 
     * @return list of roles that define the given permission
     * 
     * @throws DbAccessException
     */
    public List<Role> getRolesForPermission( long permissionId ) throws DbAccessException;
    
    /**
     * This method returns all roles of the given type who have the permission with the given ID
     *  
     * @param permissionId the ID of the permission whose roles we are searching
     * @param type the type of roles to search
     * 
     * @return the list of roles found
     * 
     * @throws DbAccessException
     */
    public List<Role> getRolesForPermission( long permissionId, int type ) throws DbAccessException;
    
    /**
     * Returns a list of permissions associated with a role ordered by 
     * category
     * 
     * @param roleId ID of the role whose permissions we want
     * @return The permission list
     * @throws DbAccessException
     */
    public List<Permission> getPermissionsForRole( long roleId )  throws DbAccessException;
    
    /**
     * Returns a list of permissions associated with a user ordered by 
     * category
     * 
     * @param userId ID of the user whose permissions we want
     * @return The permission list
     * @throws DbAccessException
     */
    public List<Permission> getPermissionsForUser( long userId )  throws DbAccessException;

    /**
     * Adds a permission to the CT
     * 
     * @param permission the permission to add
     * 
     * @throws DbAccessException
     */
    public void addPermission( Permission permission ) throws DbAccessException, DatamodelException;

    /**
     * Edits a permission
     * 
     * @param permission the permission to edit
     * 
     * @throws DbAccessException
     */
    public void editPermission( Permission permission ) throws DbAccessException;
    
    /**
     * Deletes a permission from the CT
     * 
     * @param id The ID of the permission to delete
     * 
     * @throws DbAccessException
     */
    public void deletePermission( long id ) throws DbAccessException;


    /**
     * This method retrieves all permissions from the CT
     * 
     * @return the list of all permissions in the system
     * 
     * @throws DbAccessException
     */
    public List<Permission> getAllPermissions() throws DbAccessException;
    
    /**
     * This method retrieves all permissions of the given type from the CT
     * 
     * @param type
     * @return the list of permissions of the given type
     * @throws DbAccessException
     */
    public List<Permission> getAllPermissionsForType(int type) throws DbAccessException;
    
    /**
     * This method associates a role of the given type to a permission using the role and permission IDs
     * 
     * @param roleId
     * @param permissionId
     * @param permissionState 
     * 
     * @throws DbAccessException
     */
    public void addRoleToPermission( long roleId, long permissionId, int permissionState ) throws DbAccessException;

    /**
     * This method edits the record that maps the passed role to a permission
     * 
     * @param roleId
     * @param permissionId
     * @param permissionState
     * 
     * @throws DbAccessException
     */
    public void editRolePermission( long roleId, long permissionId, int permissionState ) throws DbAccessException;
    

    /**
     * This method removes the association of a role to a permission using the passed role and permission IDs
     * 
     * @param roleId
     * @param permissionId
     * 
     * @throws DbAccessException
     */
    public void deleteRoleFromPermission( long roleId, long permissionId ) throws DbAccessException;

    /**
     * This method retrieves all permissions from the CT for the given product and category
     * 
     * @param productId the product to search
     * @param category the category to search
     * 
     * @return the list of permissions for the given product and category
     * 
     * @throws DbAccessException
     */
    public List<Permission> getAllPermissionsForProductCategory( int productId, String category ) throws DbAccessException;
    
    /**
     * This method retrieves a role permission map from the CT based on the provided role ID and permission ID
     *  
     * @param roleId the role ID to look for
     * @param permissionId the permission ID to look for
     * 
     * @return the associated role permission map
     * 
     * @throws DbAccessException
     */
    public RolePermissionMap getRolePermissionMap( long roleId, long permissionId ) throws DbAccessException;
    
    /**
     * This method returns a list of Role-Permission maps created or edited with last update time larger than data provided 
     * 
     * @param partitionId the partition ID
     * @param startTime start of the update time range
     * @param endTime end of the update time range
     * 
     * @return list of role maps
     * @throws DbAccessException
     */
    public List<RolePermissionMap> getUpdatedRolePermissionMaps( long partitionId, long startTime, long endTime ) throws DbAccessException;
}
