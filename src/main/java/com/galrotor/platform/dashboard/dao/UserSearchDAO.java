/*
 * Declares user lookups that find the users and admin users to assign to or remove from a
 * dashboard by search text and partition, plus a partition-wide lookup of admin-role users.
 */
package com.galrotor.platform.dashboard.dao;

import com.galrotor.manager.security.datamodel.impl.UserImpl;

import java.util.List;

public interface UserSearchDAO {
	
	public List<UserImpl> searchUsersToAssign(String searchTxt, long dashbaordId, long partitionId);
	
	public List<UserImpl> searchUsersToUnAssign(String searchTxt, long dashbaordId, long partitionId);
	
	public List<UserImpl> searchAdminUsersToAssign(String searchTxt, long dashbaordId, long partitionId);
	
	public List<UserImpl> searchAdminUsersToUnAssign(String searchTxt, long dashbaordId, long partitionId);
	
	public List<UserImpl> searchAdminRoleUsers(Long partitionId);

}
