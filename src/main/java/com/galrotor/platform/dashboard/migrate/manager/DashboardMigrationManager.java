package com.galrotor.platform.dashboard.migrate.manager;

public interface DashboardMigrationManager {

	/**
	 * 
	 * This method migrate dashboard modules and column from liferay dashboad data.
	 * And this method also insert platform folder and other required details if required
	 * 
	 */
	public void migrateDashboard();
	
	/**
	 * This method insert mising dashboard portlets or insert new dashboard portlets
	 * 
	 * @param allPlatformPortlets
	 */
	public void insertNewSystemPortlets(String[] allPlatformPortlets);
}
