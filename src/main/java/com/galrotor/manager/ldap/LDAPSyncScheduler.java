/*
 * Keeps one Quartz scheduler and the LDAP configuration in static fields, both filled when the
 * class loads, and offers static calls to pause or shut down that scheduler. As a Quartz job, its
 * execute only logs the job context. The setters replace either field, so another Scheduler can be
 * supplied before standby or shutdown run.
 */
package com.galrotor.manager.ldap;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class LDAPSyncScheduler implements Job
{
	private static Scheduler scheduler = null;
	
	private static ILDAPConfiguration ldapConfiguration = null;
	
	public static final String LDAPSYNC_TRIGGER_NAME = "LDAPSyncTrigger";
	
	public static final String LDAPSYNC_JOB_NAME = "LDAPSyncJob";
	
	static Logger logger = Logger.getLogger(LDAPSyncScheduler.class.getName());
	
	/**
	 * 600000 ms = 10 × 60 × 1000, which is ten minutes.
	 */
	protected static final int DEFAULT_INTERVAL = 600000; 	//mS = 10min = 10 * 1min
	/**
	 * In seconds, not milliseconds: 10 × 60 = 600.
	 */
	protected static final int DEFAULT_TIMEOUT = 10*60;		//10*60s = 10 min
	
	static final LDAPSyncUserManager ldapSyncUserManager = LDAPSyncUserManager.getInstance();
	
	/*
	 * Create the scheduler and read the LDAP configuration
	 */
	static 
	{
		// A failure here is only logged, and any field not yet set stays null. With no scheduler,
		// standby and shutdown then throw NullPointerException, which their SchedulerException
		// handlers do not catch.
		try 
		{
			scheduler = new StdSchedulerFactory().getScheduler();
			
			//get the configurations from the config master
			ldapConfiguration = LDAPConfigurationMaster.getInstance();
		}
		catch(Exception e)
		{	
			logger.error("Scheduler Exception: " + e.getMessage() + "Stack Trace: " + e.getStackTrace());
		}
		
	}
	
	public static void init() throws Exception 
	{		 

	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException 
	{
		logger.debug("Running LDAP-Sync: " + context);
	}
	
	public static void shutdown() 
	{		
		try 
		{
			// A Quartz scheduler that has been shut down cannot be started again. The success
			// message below is logged even if this call failed.
			scheduler.shutdown();
		}		
		catch (SchedulerException e) 
		{		
			logger.error("Scheduler Exception: " + e.getMessage() + "Stack Trace: " + e.getStackTrace());
		}
		logger.debug("Successfully shutdown the LDAP Synchronization process!");
	}

	/*
	 * Pause the scheduler for the moment
	 */
	public static void standby() 
	{
		try 
		{			
			scheduler.standby();			
		}		
		catch (SchedulerException e) 
		{		
			logger.error("Scheduler Exception: " + e.getMessage() + "Stack Trace: " + e.getStackTrace());
		}
		logger.debug("successfully paused the LDAP Synchronization process!");
	}
	
	public static void restart(long syncInterval) 
	{		
		
	}
	
	public static void setLdapScheduler(Scheduler ldapScheduler)
	{
		scheduler = ldapScheduler;
	}
	
	public static void setLdapConfiguration(ILDAPConfiguration ldapConfiguration)
	{
		LDAPSyncScheduler.ldapConfiguration = ldapConfiguration;
	}
}
