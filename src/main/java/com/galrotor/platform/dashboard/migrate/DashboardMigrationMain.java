/*
 * Runs the full dashboard migration by building a Spring context from five classpath XML files and
 * calling migrateDashboard on its DashboardMigrationManager bean. The main and mainForIA entry
 * points share one private execute step. main maps its outcome to exit code 0 or -1, while
 * mainForIA rethrows failures.
 */
package com.galrotor.platform.dashboard.migrate;

import com.galrotor.manager.tools.AbstractCliTools;
import com.galrotor.platform.dashboard.migrate.manager.DashboardMigrationManager;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 
 * Main class for running the dashboard migration utility.
 * 
 *
 */
public class DashboardMigrationMain {
	private static final Logger logger = Logger.getLogger(DashboardMigrationMain.class);

	public static void main(String[] args) {

		try {
			DashboardMigrationMain dashboardMigrationMain = new DashboardMigrationMain();
			dashboardMigrationMain.execute();
		} catch (Exception e) {
			logger.error("Dashboard Migration Main method Error" + e.getMessage());
			// Any exception from execute ends the process with -1 before the success exit below.
			System.exit(-1);
		}
		System.exit(0);
	}
	
	/**
	 * Same work as main but with no System.exit, so an embedding process receives the exception
	 * instead of being stopped.
	 */
	public static void mainForIA(String args[]) throws Exception {

		try {
			DashboardMigrationMain dashboardMigrationMain = new DashboardMigrationMain();
			dashboardMigrationMain.execute();
		} catch (Exception e) {
			logger.error("Dashboard Migration Main method Error" + e.getMessage());
			throw e;
		}

	}

	

	private void execute() throws Exception {

		try {
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Start");
			AbstractCliTools.configureLog4J();
			// Set before the application context is created so that beans initialised during its
			// construction see false.
			System.setProperty("UNICA_PLATFORM_CACHE_ENABLED", "false");
			String[] configLocations = new String[] { "classpath:manager-service.xml",
					"classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml",
					"classpath:dashboard_persistence.xml", "classpath:dashboard_migration_persistence.xml" };

			ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(configLocations);
			DashboardMigrationManager manager = (DashboardMigrationManager) appContext.getBean("DashboardMigrationManager");
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Successfully loaded all configuration files.");
			// All migration work runs inside this one manager call, and any exception it throws
			// falls to the catch below.
			manager.migrateDashboard();
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Ends");
		} catch (Exception ex) {
			// The exception is rethrown after logging so that the caller can pick the exit code or
			// pass it on.
			ex.printStackTrace();
			logger.error("Dashboard Migration Error" + ex.getMessage());
			throw ex;
		}

	}

}
