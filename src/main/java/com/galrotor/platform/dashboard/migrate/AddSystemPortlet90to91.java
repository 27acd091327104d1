/*
 * Adds a fixed list of system portlet entries to the dashboard data. It builds a Spring context
 * from five classpath XML files and passes the list to the DashboardMigrationManager bean. Both
 * public entry points create an instance and run the same private execute step, and differ only in
 * how a failure reaches the caller.
 */
package com.galrotor.platform.dashboard.migrate;

import com.galrotor.manager.tools.AbstractCliTools;
import com.galrotor.platform.dashboard.migrate.manager.DashboardMigrationManager;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 
 * Main class for adding new system portlets to the dashboard.
 * 
 *
 */
public class AddSystemPortlet90to91 {
	private static final Logger logger = Logger.getLogger(AddSystemPortlet90to91.class);
	/**
	 * Each string goes unchanged to insertNewSystemPortlets, so its format is whatever that
	 * manager method expects.
	 */
	private static String[] addedSystemPortlets = { "listportlet20:102" };

	public static void main(String[] args) {
		try {
			AddSystemPortlet90to91 dashboardMigrationMain = new AddSystemPortlet90to91();
			dashboardMigrationMain.execute();
		} catch (Exception e) {
			logger.error("Dashboard Migration Main method Error" + e.getMessage());
			// Exit code -1 on any failure; code 0 is reached only when execute returns normally.
			System.exit(-1);
		}
		System.exit(0);
	}

	public static void mainForIA(String args[]) throws Exception {
		try {
			AddSystemPortlet90to91 dashboardMigrationMain = new AddSystemPortlet90to91();
			dashboardMigrationMain.execute();
		} catch (Exception e) {
			logger.error("Dashboard Migration Main method Error" + e.getMessage());
			// Unlike main, this never calls System.exit, so a host process keeps running and gets
			// the original exception after it is logged.
			throw e;
		}
	}

	private void execute() throws Exception {

		try {
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Start");
			AbstractCliTools.configureLog4J();
			// Set before the Spring context is built, so beans that read this system property
			// while starting see false.
			System.setProperty("UNICA_PLATFORM_CACHE_ENABLED", "false");
			String[] configLocations = new String[] { "classpath:manager-service.xml",
					"classpath:manager-persistence.xml", "classpath:manager-persistence-StandAlone.xml",
					"classpath:dashboard_persistence.xml", "classpath:dashboard_migration_persistence.xml" };

			ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(configLocations);
			DashboardMigrationManager manager = (DashboardMigrationManager) appContext.getBean("DashboardMigrationManager");
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Successfully loaded all configuration files.");
			manager.insertNewSystemPortlets(addedSystemPortlets);
			if (logger.isDebugEnabled())
				logger.debug("Dashboard Migration Ends");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("Dashboard Migration Error" + ex.getMessage());
			throw ex;
		}

	}

}
