/*
 * Runs web application start-up and shutdown for the servlet container. Start-up follows a fixed
 * order: system properties, JNDI bootstrap to find the home directory, configuration from its
 * "Manager" subdirectory, the security provider, the LDAP sync scheduler, and the group tree
 * build. Shutdown stops the scheduler, closes database connections and then shuts logging down. A
 * home that cannot be looked up ends start-up early, and any later failure is logged without
 * propagating to the container.
 */
package com.pridaria.auth.server;

import com.galrotor.afc.configuration.BootstrapConfiguration;
import com.galrotor.afc.configuration.NamingException;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.ldap.LDAPSyncScheduler;
import com.galrotor.manager.web.auth.util.InitConfig;
import com.galrotor.manager.utils.SecurityProvider;
import com.galrotor.manager.web.auth.util.SystemPropertiesHandler;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ASMWebContext implements ServletContextListener {

    private static Logger logger = Logger.getLogger(ASMWebContext.class.getName());

    public void contextInitialized(ServletContextEvent event) {

		File ourHome = null;
		
		System.out.println("Starting Affinium Manager...");
		
		SystemPropertiesHandler.populateSystemProperties();

		// Must initialize BootstrapConfiguration
		try
		{
			BootstrapConfiguration booter = BootstrapConfiguration.getInstance();
			booter.initJNDI("Manager");

			String affHome = booter.lookupAffiniumHome();
			// InitConfig reads its configuration from this "Manager" child of the looked-up home
			// path.
			ourHome = new File(affHome,"Manager");
		}
		catch (NamingException ne)
		{
			System.out.println("ERROR - The AFFINIUM_HOME variable is not set. Set this variable and restart the application server."); 
			// Returning here skips every later step, including configuration, security and the
			// LDAP scheduler.
			return;
		}
		
		try
		{
            InitConfig.go(ourHome);

			SecurityManager security = System.getSecurityManager();
			logger.info("Java 2 Security is" + (security == null ? " not " : "") + "enabled!");

			SecurityProvider.getInstance().init();

			LDAPSyncScheduler.init();
			
			GroupsXMLTree xml = new GroupsXMLTree() ;
			xml.generateTree() ;
			
			logger.info("Successfully started Affinium Manager");
		}
		catch(Throwable e)
		{
			System.out.println("Error while trying to initialize Web application");
			e.printStackTrace();
			logger.error("While trying to initialize Web Application");
			logger.debug("Stack Trace:\n", e);
		}
    }

    public void contextDestroyed(ServletContextEvent event) {

		logger.info("Shutting down Affinium Manager...");

		LDAPSyncScheduler.shutdown();
		
		logger.debug("Closing Database connections...");
        DBConnector.closeConnections();

		logger.debug("Shutting down logging...");
		// Logging is shut down after the other cleanup steps so their debug messages can still be
		// written.
		LogManager.shutdown();

		logger.info("Successfully stopped Affinium Manager");
    }
}
