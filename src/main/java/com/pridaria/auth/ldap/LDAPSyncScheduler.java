package com.pridaria.auth.ldap;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * implements the QUARTZ scheduler so we can run LDAP sync as configured
 */
public class LDAPSyncScheduler  implements Job{
  
    /**
     * Configuration scheduler
     */
    private static Scheduler scheduler = null;
    
    /**
     * Configuration wrapper
     */
    private static ILDAPConfiguration ldapConfiguration = null;
    
    /**
     * name of job trigger
     */
    public static final String LDAPSYNC_TRIGGER_NAME = "LDAPSyncTrigger";
    
    /**
     * name of job
     */
    public static final String LDAPSYNC_JOB_NAME = "LDAPSyncJob";

    /**
     * Logger
     */
    static Logger logger = Logger.getLogger(LDAPSyncScheduler.class.getName());  
          
    /**
     * default in mills 10*60*1000
     */
    final static int DEFAULT_INTERVAL = 600000;  // 10 minutes (default)
    
    /**
     * LDAP Synchronization user manager
     */
     final static
    LDAPSyncUserManager ldapSyncUserManager =
    LDAPSyncUserManager.getInstance();  
    
    /**
     * initialize the LDAP Synchronization properties
     */
    public static void init() throws Exception {

    }
  
    
    static {
        try {
            scheduler = new StdSchedulerFactory().getScheduler();
            ldapConfiguration = LDAPAccess.getInstance().getLdapConfiguration();
        } catch (Exception eSched) {
            logger.error("Scheduler Exception: " + eSched.getMessage() +
                     "Stack Trace: " + eSched.getStackTrace());    
        }    
    }    

    /**
     * method which will execute the actual task this task
     * @param context Job execution context
     * @throws JobExecutionException job exception
     * 
    */
    public void execute(JobExecutionContext context) 
    throws JobExecutionException {
        logger.debug("Running LDAP-Sync: " + context);
    }
  
    /**
     * method to end the LDAP sync 
     */
    public static void shutdown() {
        try {
            scheduler.shutdown();
        } catch (SchedulerException e) {
            logger.error("Scheduler Exception: " + e.getMessage() +
                     "Stack Trace: " + e.getStackTrace());                    
        }
        logger.debug("successfully shutdown the LDAP Synchronization process!");
    }
    
    /**
     * method to pause the LDAP sync
     */
    public static void standby() {
        try {
            scheduler.standby();
        } catch (SchedulerException e) {
            logger.error("Scheduler Exception: " + e.getMessage() +
                     "Stack Trace: " + e.getStackTrace());                    
        }
        logger.debug("successfully paused the LDAP Synchronization process!");
    }    
    
    /**
     * method to restart the LDAP sync, typically when the configuration has changed
     * @param syncInterval new sync interval to set scheduling 
     */
    public static void restart(long syncInterval) {
        // TODO: to be implemented
    }
    
    /**
     * set LDAP scheduler
     * 
     * @param ldapScheduler scheduler
     */
    public static void setLdapScheduler(Scheduler ldapScheduler) {
        scheduler = ldapScheduler;
    }
    
    /**
     * set LDAP Configuration
     * 
     * @param ldapconfig LDAP configuration
     */
    public static void setLdapConfiguration(ILDAPConfiguration ldapconfig) {
        ldapConfiguration = ldapconfig;
    }        
}
