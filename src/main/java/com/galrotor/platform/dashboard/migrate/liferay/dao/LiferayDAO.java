package com.galrotor.platform.dashboard.migrate.liferay.dao;

import com.galrotor.platform.dashboard.dto.MigrationDashboardDTO;

import java.util.List;

/**
 * 
 * Main DAO Interface to access the data from the liferay database.
 *
 */
public interface LiferayDAO {

	/**
	 * This method check if portal tables present or not.
	 * 
	 * @return
	 */
	public boolean checkDashboardTablesPresent();

	/**
	 * This method fetches all the dashboards created by the users except the
	 * Global dashboard.
	 * 
	 * @return
	 */
	public List<MigrationDashboardDTO> findLiferayPlatformUserConfiguredDashboards();

	/**
	 * This method fetches Global dashboard information of liferay.
	 * 
	 * @return
	 */
	public MigrationDashboardDTO findGlobalDashboard();

	/**
	 * This method fetches all the List of Dashboard Admin for particular
	 * Dashboard.
	 * 
	 * @return
	 */
	public List<String> findDashboardAdminUserNames(long liferayDashboardId);

	/**
	 * This method fetches all the List of Dashboard for particular Dashboard.
	 * 
	 * @return
	 */
	public List<String> findDashboardUserNames(long liferayDashboardId);

	/**
	 * This method fetches the Portlet Information from Liferay
	 */
	public String findPortletPreference(String portletName);

}
