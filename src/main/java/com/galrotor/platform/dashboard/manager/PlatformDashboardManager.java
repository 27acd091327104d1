package com.galrotor.platform.dashboard.manager;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.platform.dashboard.datamodel.Dashboard;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardImpl;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardUserMap;
import com.galrotor.platform.dashboard.dto.DashboardDTO;

import java.util.List;
import java.util.Set;

/**
 * Manager class for Dashboard related operations.
 *
 */
public interface PlatformDashboardManager {
	
	/**
	 * Insert dashboard into database.
	 * @param dashboard
	 * @throws DatamodelException 
	 */
	public void insert(DashboardImpl dashboard) throws DatamodelException;
	
	/**
	 * Overload taking the domain object and declaring DatamodelException, unlike
	 * update(DashboardImpl), which declares no checked exception. A separate overload takes a
	 * DashboardDTO.
	 */
	public void updateDashboard(DashboardImpl dashboard) throws DatamodelException;
	
	/**
	 * Update dashboard into database.
	 * @param dashboard
	 */
	public void update(DashboardImpl dashboard);
	
	
	/**
	 * Delete dashboard into database.
	 * @param dashboard
	 */	
	public void delete(DashboardImpl dashboard);
	
	/**
	 * 
	 * Delete the given dashboard and its portlet preferences.
	 * @param dashboardId
	 */
	public void deleteAllDashboardRecords(long dashboardId);
	
	/**
	 * Find dashboard by dashboard id.
	 * @param dashboardId
	 * @throws DbAccessException 
	 */
	public DashboardDTO findDashboardById(long dashboardId) throws DbAccessException;
	
	
	/**
	 * Find dashboard with given dashboard id.
	 * @param dashboardId
	 * @throws DbAccessException 
	 */
	public DashboardDTO findDashboard(long dashboardId) throws DbAccessException;
	
	/**
	 * Find dashboard with given dashboard id and partition id.
	 * @param dashboardId
	 * @param partitionId
	 * @throws DbAccessException 
	 */
	public DashboardDTO findDashboard(long dashboardId, long partitionId) throws DbAccessException;

	/**
	 * Find all dashboards for give partition id.
	 * @param partitionId
	 */	
	public List<DashboardDTO> findAllDashboardByPartition(long partitionId);

	/**
	 * Finds dashboard by used dashboard id.
	 * @param dashboardId
	 */	
	public DashboardImpl findById(long dashboardId);

	/** 
	 * Returns list of User roles that are not associated with
	 * this dashboard.
	 * 
	 * @param dashboardId
	 */
	public List<Role> getUnmappedRolesForDashboard(long dashboardId);

	/**
	 * Returns list of mapped roles for given dashboard id.
	 * @param dashboardId
	 * @throws DbAccessException
	 */
	public Set<DashboardGroupMap> getMappedRolesForDashboard(long dashboardId) throws DbAccessException;

	/**
	 * Deletes record from DB.
	 * @param dashboardGroupMap
	 */	
	public void delete(DashboardGroupMap dashboardGroupMap);

	/**
	 * Inserts the entity in database.
	 * @param dashboardGroupMap
	 */
	public void insert(DashboardGroupMap dashboardGroupMap);

	/** 
	 * Manages the dashboard groups by executing apt. SQL queries.
	 * 
	 * @param String dashboardGroups - should be comma separated.
	 */
	public void manageDashboardGroups(long dashboardId, String dashboardGroups, long partitionId);

	/** 
	 * Adds administrative users right in dashboards from given list of user ids.
	 * 
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 * @throws DbAccessException
	 */
	public void addAdminUsersInDashboard(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/** 
	 * Adds end users right in dashboards from given list of user ids.
	 * 
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 * @throws DbAccessException
	 */
	public void addUsersInDashboard(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/** 
	 * Removes users from dashboard.
	 * 
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId 
	 * @throws DbAccessException
	 */
	public void removeUserFromDashboard(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	
	/** 
	 * Find all the dashboard for give userId and partition id.
	 * @param userId
	 * @param partitionId
	 * @throws Exception
	 */
	public List<DashboardDTO> findAllUserDashboards(long userId, long partitionId) throws Exception;
	
	/**
	 * Finds all assigned users for this dashboard.
	 * @param dashboardId
	 * @param partitionId
	 */
	public Set<DashboardUserMap> getDashboardAssignedUsers(long dashboardId, long partitionId);
	
	/** 
	 * Get the main dashboard for partition. Main dashboard is the dashboard that is marked as main dashboard.
	 * 
	 * @param partitionId
	 */
	public DashboardDTO mainDashboardForPartition(long partitionId);
	
	/**
	 * Get the main dashboard for partition. Main dashboard is the dashboard that is marked as main dashboard.
	 * 
	 * @param partitionId
	 */
	public DashboardDTO findMainDashboardByPartition(long partitionId);
	
	/**
	 * Updates dashboard.
	 * 
	 * @param dashboardDTO
	 * @throws DatamodelException 
	 */
	public void updateDashboard(DashboardDTO dashboardDTO) throws DatamodelException;
	
	/** 
	 * Returns assigned user count for dashboard.
	 * 
	 * @param dashboardId
	 */
	public long getMappedUserCount(long dashboardId);
	
	/** 
	 * Returns assigned groups count for dashboard.
	 * 
	 * @param dashboardId
	 */
	public long getMappedUserGroups(long dashboardId);
	
	
	/** 
	 * Returns assigned admin users count for dashboard.
	 * @param dashboardId
	 */
	public long getMappedAdminUserCount(long dashboardId);
	
	/**
	 * Inserts dashboardUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 * @throws DbAccessException 
	 */
	public void insertDashboardUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/** 
	 * Deletes dashboardUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 */
	public void deleteDashboardUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	
	/** 
	 * Merges dashboardUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 */
	public void mergeDashboardUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/** 
	 * Inserts dashboardAdminUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 */
	public void insertDashboardAdminUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/**
	 * Deletes dashboardAdminUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 */
	public void deleteDashboardAdminUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/** 
	 * Merges dashboardAdminUserMap entry/record in DB. Takes input as list of userIds.
	 * @param userIds
	 * @param dashboardId
	 * @param partitionId
	 */
	public void mergeDashboardAdminUserMap(List<Long> userIds, long dashboardId, long partitionId, long userId) throws DbAccessException;
	
	/**
	 * @param userId
	 * @return List<DashboardDTO>
	 */
	public List<DashboardDTO> findUserAssignedDashboard(long userId);
	
	/**
	 * Find dashboards which are been mapped to groups (through roles)
	 * @param userId
	 * @return List<DashboardDTO>
	 */
	public List<DashboardDTO> findUserAssignedDashboardByGroups(long userId);

	/**
	 * Find user delegated admin rights dashboards by user id.
	 * @param userId
	 */
	public List<DashboardDTO> findUserDeligatedAdminRightsDashboards(long userId);
	
	/** 
	 * Update default layout preference for user.
	 * @param userId
	 * @param layoutId
	 */
	public void updateUserLayoutPreference(long userId, int layoutId);
	
	/**
	 * Converts Dashboard to DashboardDTO
	 * @param dashboard
	 */
	public DashboardDTO convertDomaintoDTO(Dashboard dashboard);
	
	/**
	 * find dashboard layout preference
	 * @param userId
	 * @return String
	 */
	public String findDashboardLayoutPreference(long userId);
	
	/**
	 * Save DashboarLayoutPreference.
	 * @param userId
	 * @param layout
	 */
	public void saveDashboardLayoutPreference(long userId, String layout,long dashboardId);	
	
	
	/** 
	 * Save dashboard layout preference for particular partition.
	 * @param userId
	 * @param layout
	 * @param dashboardId
	 * @param partitionId
	 */
	public void saveDashboardLayoutPreference(long userId, String layout, long dashboardId, long partitionId);
	
	
	/** Copies the xml template given in resource folder, copies it in system and
	 * converts them into dashboard (s) along with there portlet (s).
	 * @param dashboardTemplate
	 * @param partitionId
	 * @param loggedInUserId
	 * @throws DatamodelException
	 */
	public void copyDashboardTemplate(String dashboardTemplate, long partitionId, long loggedInUserId) throws DatamodelException; 
	
}
