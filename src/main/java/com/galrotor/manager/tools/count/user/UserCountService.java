/*
 * Refreshes the user license count through the injected UserManager once when startService is
 * called, and then about daily at 00:20, using a chain of one-shot Timer tasks where each run
 * schedules the next one.
 */
package com.galrotor.manager.tools.count.user;

import com.galrotor.manager.security.UserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class UserCountService implements ApplicationContextAware{
	private static Logger logger = Logger.getLogger(UserCountService.class);
    protected static ApplicationContext appContext;
	private static UserCountService userCountService;
	private UserManager userManager;
	
	
	/**
	 * Looks up the bean named "UserCountService" from the context stored by setApplicationContext,
	 * which must have run first; if the lookup throws, it returns null and the field stays null,
	 * so a later call tries again.
	 */
	public static UserCountService getInstance(){
		
		if(userCountService==null){
			synchronized(UserCountService.class){
				if(userCountService==null){
					try {
						userCountService = (UserCountService) appContext.getBean("UserCountService");
					} catch (Exception e) {
						e.printStackTrace();
						userCountService=null;
					}
				}
			}
		}
		return userCountService;
	}
	
	public void startService(){
		pushUserCount();
		startUserCountThread();
	}
	
	// Schedules the next run for 00:20 of the following day
	private void startUserCountThread() {
		Calendar cal;
		cal = Calendar.getInstance();
		// Called at 23:50, the run lands on 00:20 of the next day; called at 00:10, it still moves
		// a full day ahead and skips that same day's 00:20.
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 20);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		setNextExecutionSchedule(cal.getTime());

	}
	
	private void setNextExecutionSchedule(Date executionDate){
		TimerTask action = createUserCountTimerTask();
		Timer timer = new Timer();
		timer.schedule(action, executionDate);
	}
	
	private TimerTask createUserCountTimerTask() {
		return new TimerTask(){
			@Override
			public void run() {
				try{
					// Rescheduling happens before the push, so a throwing pushUserCount does not
					// end the daily chain.
					startUserCountThread();
					pushUserCount();
				}catch(Throwable e){
					logger.error("Error in executing the syn of users on a daily basis...");
					e.printStackTrace();
				}
			}
		};
	}

	protected void pushUserCount() {		
		userManager.updateUserLicenseCount();
	}
	

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext=applicationContext;
	}
	public void setUserManager(UserManager userManager) {
		this.userManager=userManager;
	}

}
