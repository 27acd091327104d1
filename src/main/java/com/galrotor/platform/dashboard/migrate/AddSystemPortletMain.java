/*
 * Inserts three system portlet entries into the dashboard data through the
 * DashboardMigrationManager bean, taken from a Spring context built from five classpath XML files.
 * The main and mainForIA entry points both create an instance and call execute. On failure, main
 * ends the JVM with -1 while mainForIA rethrows.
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
public class AddSystemPortletMain {
	private static final Logger logger = Logger.getLogger(AddSystemPortletMain.class);
	/**
	 * The whole array goes to insertNewSystemPortlets in one call, and each entry is handed over
	 * unchanged.
	 */
	private static String[] addedSystemPortlets = {"listportlet19:102","cognosportlet26:103","cognosportlet27:103"};

	public static void main(String[] args) {
		try {
			AddSystemPortletMain dashboardMigrationMain = new AddSystemPortletMain();
			dashboardMigrationMain.execute();
		} catch (Exception e) {
			logger.error("Dashboard Migration Main method Error" + e.getMessage());
			// Because System.exit never returns, the exit(0) below is reached only on success.
			System.exit(-1);
		}
		System.exit(0);
	}
	
	/**
	 * Meant for callers that must keep their own JVM alive: errors are logged and rethrown, not
	 * turned into an exit code.
	 */
	public static void mainForIA(String args[]) throws Exception {
		try {
			AddSystemPortletMain dashboardMigrationMain = new AddSystemPortletMain();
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
			// The property must be set before the context below is built so that beans reading it
			// during startup see false.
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
			// Printed and logged here, then rethrown so that both entry points still see the
			// failure.
			ex.printStackTrace();
			logger.error("Dashboard Migration Error" + ex.getMessage());
			throw ex;
		}

	}

}
