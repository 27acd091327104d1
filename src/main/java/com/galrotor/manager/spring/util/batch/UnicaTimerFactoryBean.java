package com.galrotor.manager.spring.util.batch;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.ldap.LDAPConfigurationMaster;
import com.galrotor.manager.ldap.LdapScheduledTimerTask;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.concurrent.ScheduledExecutorFactoryBean;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

public class UnicaTimerFactoryBean  extends ScheduledExecutorFactoryBean
implements ApplicationContextAware {

	private ApplicationContext appContext;

	// It helps us fetch all other artifacts from the Spring context with the help of getbeanName
	@Override
	public void setApplicationContext(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public void afterPropertiesSet() {
		logger.info("Initializing Unica Timer");

		// initialize the timer for sending notification emails before the executor is set up.

		initializeNotificationBatchEmailTask();
		initializeLdapSyncTask();

		super.afterPropertiesSet();

	}

	/**
	 * This deals with the summary email, how often it is sent, based on configuration.
	 *
	 */
	private void initializeNotificationBatchEmailTask() {

		AMConfig amconfig = AMConfigDB.getInstance();
		boolean  emailEnabled = amconfig.isEmailEnabled();

		// get the Batch scheduled task instance from the application context.
		ScheduledExecutorTask emailTimerTask = (ScheduledExecutorTask) appContext.getBean("NotificationEmailTimerTask");

		long freq = amconfig.getNotificationBatchEmailFrequency();
		if (!emailEnabled) {
			// 720 * 3 * 60 = 129600 minutes, which is 90 days. This keeps the task scheduled but
			// nearly idle when email is off.
			freq = 720 * 3 * 60; // 90 days, in minutes.
		}
		// A zero or negative frequency falls back to 15 minutes, which is 900000 ms for both the
		// delay and the period.
		if (freq <= 0) {
			logger.warn("Notification batch email frequency has an unsupported value : ["+freq+"], defaulting to 15 mins.");
			freq = 15;
		}

		// The frequency is in minutes and is converted to milliseconds in long arithmetic. For
		// example, 129600 gives 7776000000 ms with no int overflow.
		emailTimerTask.setDelay(freq * 60 * 1000);
		emailTimerTask.setPeriod(freq * 60 * 1000);

	}

	/**
	 * The LDAP synchronisation: first run at the ldapSyncDelay time of day (HH:mm), then every
	 * ldapSyncInterval seconds; without readable settings every 10 minutes (the task then logs why
	 * it does not sync).
	 */
	private void initializeLdapSyncTask() {

		LdapScheduledTimerTask ldapTimerTask = (LdapScheduledTimerTask) appContext.getBean("LdapSyncTimerTask");

		long interval = 0;
		try {
			LDAPConfigurationMaster ldapConfiguration = (LDAPConfigurationMaster) appContext.getBean("LDAPConfigurationMaster");
			interval = ldapConfiguration.getSyncInterval();
			String delay = ldapConfiguration.getSyncDelay();
			if (delay != null && delay.trim().length() > 0) {
				ldapTimerTask.setDate(delay.trim());
			}
		} catch (Exception e) {
			logger.warn("LDAP synchronization settings cannot be read: " + e.getMessage());
		}
		if (interval <= 0) {
			interval = 600; // the default of ldapSyncInterval, 10 minutes
		}
		ldapTimerTask.setPeriod(interval * 1000);
	}

	private final static Logger logger = Logger.getLogger(UnicaTimerFactoryBean.class);


}
