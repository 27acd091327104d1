/*
 * TimerTask that runs one scheduled LDAP user synchronization. It checks the preconditions and the
 * enabled flag in LDAPConfigurationMaster, chooses between full and partial sync, and calls the
 * injected LDAPSyncUserManager unless a sync is already running. Every exception is caught and
 * logged, because an exception escaping a TimerTask would end the Timer thread and stop all later
 * runs.
 */
package com.galrotor.manager.ldap;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class LdapSyncTimerTask extends TimerTask {
	
	private static Logger logger = Logger.getLogger(LdapSyncTimerTask.class);
	
	/**
	 * Must be injected before a run with sync enabled, or that run fails with
	 * IllegalStateException, which is logged.
	 */
	protected LDAPSyncUserManager ldapSyncUserManager;
	
	public LdapSyncTimerTask() {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapSyncTimerTask()...");
	}

	public void setLdapSyncUserManager(
			LDAPSyncUserManager ldapSyncUserManager) {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapSyncTimerTask.setLdapSyncUserManager(" + ldapSyncUserManager + ")...");
		this.ldapSyncUserManager = ldapSyncUserManager;
	}
	
	public void run() {
		if(logger.isTraceEnabled()) logger.trace("Entering LdapSyncTimerTask.run() at " + Calendar.getInstance().getTime());
		
		try {
			// Check LDAP sync preconditions
			LDAPSyncUserManager.checkPreConditions(false);
			
			// Check LDAP sync is enabled
			LDAPConfigurationMaster ldapConfiguration = 
					LDAPConfigurationMaster.getInstance();
			boolean syncEnabled = ldapConfiguration.isSyncEnabled();
			if(logger.isDebugEnabled()) logger.debug("LdapSyncTimerTask.run(): syncEnabled: " + syncEnabled);
			
			if(syncEnabled) {
				// Check ldapSyncUserManager is not null
				if(ldapSyncUserManager == null) {
					throw new IllegalStateException("ldapSyncUserManager cannot be null. Please make sure ldapSyncUserManager initialized properly");
				}	
				
				// Partial sync is the default. The two checks below can each switch it to full.
				boolean isFullSync = false;
				boolean isRobustIntervalSyncEnabled = 
					ldapConfiguration.isRobustIntervalSyncEnabled();
				if (logger.isDebugEnabled()) logger.debug("Is robust interval sync enabled? "+ isRobustIntervalSyncEnabled);				
				if(isRobustIntervalSyncEnabled){
					isFullSync = true;					
				}									
				// Trimmed, so " dn " counts as DN. A null name throws, and that exception is
				// logged by the catch.
				String userReferenceAttribute = ldapConfiguration.getLdapUserReferenceAttributeName().trim();
				// With robust interval sync off and the attribute set to "DN", the run still
				// becomes a full sync.
				if(!isFullSync && "DN".equalsIgnoreCase(userReferenceAttribute)) {
					logger.info("Attribute based synchronization is enabled. Periodic sync will fall back to full sync instead of partial sync");
					isFullSync = true;
				}
				
				Date lastSyncDate = ldapConfiguration.getLdapLastSync();
				Calendar lastSyncCalendar = Calendar.getInstance();
				lastSyncCalendar.set(Calendar.MILLISECOND, 0);
				lastSyncCalendar.setTime(lastSyncDate);
				
				Calendar currentCalendar = Calendar.getInstance();				
				// Clears milliseconds so the comparison with the last sync time works in whole
				// seconds.
				currentCalendar.set(Calendar.MILLISECOND, 0);
				
				// Make sure this sync will not disrupt the previous one
				if(!LDAPSyncUserManager.isSyncInProgress(lastSyncCalendar, currentCalendar)
						&& !LDAPSyncUserManager.isUserSyncInProgress()) {
					// The recorded start of the last sync is passed as the reference point when it
					// exists. Otherwise the last sync date is used.
					Date lastSyncStartDate = ldapConfiguration.getLdapLastSyncStart();
					ldapSyncUserManager.sync(
							lastSyncStartDate!= null ? lastSyncStartDate : lastSyncDate, isFullSync);
				}
				else {
					logger.info("Skipping LDAP users synchronization because another synchronization is in progress!");
				}
			}
			else {
				logger.info("LDAP users synchronization was not performed because it is not enabled!");
			}
		} catch(Exception e) {
			// Catches everything so this run ends quietly and the next scheduled run still
			// happens.
			logger.error("Exception in LdapSyncTimerTask : " + e.getMessage(), e);
		}
	}

}
