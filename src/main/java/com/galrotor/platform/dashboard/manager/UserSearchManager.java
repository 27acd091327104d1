package com.galrotor.platform.dashboard.manager;

import com.galrotor.platform.dashboard.dto.UserSearchDTO;

import java.util.List;

/**
 * Search operations over users for dashboard assignment. Each call is scoped to one dashboard and
 * one partition.
 */
public interface UserSearchManager {
	
	/**
	 * Search users which have partial search string in first name and last name.
	 * It searches only for users which is not assigned to this dashboard.
	 * @param searchTxt
	 * @param dashboardId
	 * @param partitionId
	 */
	public List<UserSearchDTO> searchUsersToAssign(String searchTxt, long dashboardId, long partitionId);
	
	
	/**
	 * Search users which have partial search string in first name and last name.
	 * It searches only for users which is  assigned to this dashboard.
	 * @param searchTxt
	 * @param dashboardId
	 * @param partitionId
	 */
	public List<UserSearchDTO> searchUsersToUnAssign(String searchTxt, long dashboardId, long partitionId);	
	
	/** 
	 * Search users to assign or un-assign. Combination of above two methods.
	 * @param searchTxt
	 * @param dashboardId
	 * @param partitionId
	 */
	public List<UserSearchDTO> searchUsersAll(String searchTxt, long dashboardId, long partitionId);
	
	/** 
	 * Search the admin rights users to assign. 
	 */
	public List<UserSearchDTO> searchAdminUsersToAssign(String searchTxt, long dashboardId, long partitionId);
	
	/** 
	 * Search the admin rights users to un-assign. 
	 */
	public List<UserSearchDTO> searchAdminUsersToUnAssign(String searchTxt, long dashboardId, long partitionId);
	
	/** 
	 * Search the admin rights users combination of two methods.
	 * @see #searchAdminUsersToUnAssign(String, long, long) 
	 * @see #searchAdminUsersToAssign(String, long, long)
	 */
	public List<UserSearchDTO> searchAdminUsersAll(String searchTxt, long dashboardId, long partitionId);	
	
	/**
	 * Find all users having dashboard administrative right from given list of input.
	 * @param myTargetList
	 */
	public List<UserSearchDTO> findAllDashboardAdminRoleUsers(List<UserSearchDTO> myTargetList);
	
	
	/** 
	 * Find all users having dashboard administrative right in given partition.
	 * @param partitionId
	 */
	public List<UserSearchDTO> findAllDashboardAdminRoleUsers(long partitionId);
	
	/** 
	 * Search users assigned through groups.
	 * @param dashboardId
	 * @param partitionId
	 */
	public List<UserSearchDTO> searchUsersAssignedThroughGroups(long dashboardId, long partitionId);

}
