package com.galrotor.suite.scheduler.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.util.List;

/**
 * Description of the Interface used by AJAX Application.
 */

public interface SchedulerRemoteService extends RemoteService
{
    /**
     * Synchronous interface implemented on the server; GWT pairs it with
     * SchedulerRemoteServiceAsync by name.
     */
    List getAllNames();
    String displayResponse(String text);

    /* creates a schedule from the UI and schedules a Quartz scheduled task
     * @param jobName  : Display name of the job
     * @param jobGroup : Should be a default group allocated to each vendor
     * @param cronExpression : when should this scheduled task be fired
     */
    Boolean createSchedule(String jobName, String jobGroup, String cronExpression ) throws Exception;



	/**
	 * Utility/Convenience class.
	 * Use SchedulerRemoteService.App.getInstance() to access static instance of SchedulerRemoteServiceAsync
	 */
	static class App {
	    private static SchedulerRemoteServiceAsync ourInstance = null;

	    /**
	     * Creates the proxy once and reuses it; synchronized so only one instance is built.
	     */
	    public static synchronized SchedulerRemoteServiceAsync getInstance() {
	        if (ourInstance == null) {
	            ourInstance = (SchedulerRemoteServiceAsync) GWT.create(SchedulerRemoteService.class);
	            ((ServiceDefTarget) ourInstance).setServiceEntryPoint(GWT.getModuleBaseURL() +
	                "com.galrotor.suite.scheduler.gwt.Scheduler/SchedulerRemoteService");
	        }
	        return ourInstance;
	    }
	}
}
