package com.galrotor.suite.scheduler.gwt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Description of the Asynchronous Interface to be used by Javascript.
 */

public interface SchedulerRemoteServiceAsync
{
    /**
     * Async twin of SchedulerRemoteService; each method takes the same arguments plus a callback
     * that receives the result.
     */
    void getAllNames(AsyncCallback callback);

    void displayResponse(String text, AsyncCallback callback);

    void createSchedule(String jobName, String jobGroup, String cronExpression, AsyncCallback callback);
}
