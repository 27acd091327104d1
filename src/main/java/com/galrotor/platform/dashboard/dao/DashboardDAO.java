package com.galrotor.platform.dashboard.dao;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.datamodel.Dashboard;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardAdminUserMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;

import java.util.List;

public interface DashboardDAO extends BaseDAO
{
	public static final String DASHBOARD_DAO_BEAN_NAME		 = "DashboardDAO";
	/**
	 * Entity class to pass to findByPrimaryKey when loading a dashboard.
	 */
	public static final Class DASHBOARD_ENTITY_CLASS		 = DashboardImpl.class;
	
	List<Dashboard> findAllDashboardByPartition(long partitionId);

	List<Role> findRolesByDashboard(long dashboardId);

	void delete(DashboardGroupMap impl);

	void insert(DashboardGroupMap impl);

	public void insert(DashboardUserMap impl);
	
	public void delete(DashboardUserMap impl);

	public void insert(DashboardAdminUserMap impl);
	
	public void delete(DashboardAdminUserMap impl);
	
	public List<DashboardUserMap> searchAlreadyAssignedDashBoardUsers(Long dashboardId);
	
	public List<DashboardAdminUserMap> searchAlreadyAssignedAdminDashBoardUsers(Long dashboardId);
	
	public void deleteUserFromDashboard(long dashboardId, long userId);
	
	public void deleteAdminUserFromDashboard(long dashboardId, long userId);

	/**
	 * find the dashboard based on partition and name.
	 * @param partitionId
	 * @param displayName
	 * @return DashboardImpl
	 */
	DashboardImpl findbyNameAndPartitionId(long partitionId, String displayName);

	/**
	 * Find the main dashboard for the given partition.
	 * @param partitionId
	 * @return Dashboard
	 */
	Dashboard findMainDashboardForPartition(long partitionId);

	/**
	 * Find the assigned dashboard for logged in user.
	 * @param userID
	 * @return List -- dashboard list
	 */
	public List<Dashboard> findAssignedDashboard(long userID);

	/**
	 * returns the list of dashboard created by user.
	 * @param userId
	 * @return List
	 */
	List<Dashboard> findAllDashboardCreatedByUser(Long userId);

	/**
	 * Finds the dashboard based on roles.
	 * @param rolesForUser
	 * @return
	 */
	List<Dashboard> findAllDashboardByRoles(List<Role> rolesForUser);
	
	/**
	 * Single-role variant of the list-based lookup; only enabled dashboards are returned.
	 */
	List<Dashboard> findAllDashboardByRoles(long roleId);

	/**
	 * Find the dashboard based on admin rights.
	 * @param userID
	 * @return List -- dashboard list for the admin.
	 */
	List<Dashboard> findAllDashboardByAdminRights(long userID);

	/**
	 * Finds all other main dashboard for the partition.
	 * @param partitionId
	 * @param dashboardId
	 * @return
	 */
	List<Dashboard> findOtherMainDashboardForPartition(long partitionId, long dashboardId);

	/**
	 * Finds the number of groups mapped to the dashboard.
	 * @param dashboardId
	 * @return long -- number of groups
	 */
	long getMappedUserGroups(long dashboardId);

	/**
	 * finds the number of users mapped to the dashboard.
	 * @param dashboardId
	 * @return long
	 */
	long getMappedUserCount(long dashboardId);
	
	/**
	 * Finds the number of users, who has the admin rights.
	 * @param dashboardId
	 * @return long
	 */
	long getMappedAdminUserCount(long dashboardId);

	/**
	 * Finds the dashboard for the given name
	 * @param searchTxt
	 * @param partitionId
	 * @param pageNo
	 * @return List
	 */
	List<Dashboard> findDashboardByName(String searchTxt, long partitionId, int pageNo);
	
	/**
	 * returns the user preferance based on given dashboard id and type of the dashboard.
	 * @param dashboardId
	 * @return List
	 */	
	public List<DashboardPortletPreferences> findDashboardPreference(long dashboardId, long prefenrenceType, long userId);
	
}
