/*
 * On each timer tick, runs one receive cycle of the injected TaskReceiver unless a system property
 * disables the scheduler client on this node, in which case the task cancels itself so that no
 * later ticks run.
 */
package com.galrotor.suite.scheduler.task;

import com.galrotor.suite.scheduler.manager.TaskReceiver;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class SchedulerTimerTask extends TimerTask {

    TaskReceiver taskReceiver;

    private static final String DISABLE_SCHEDULER_CLIENT_ON_CURRENT_NODE="DISABLE_SCHEDULER_CLIENT_ON_CURRENT_NODE";

    private static Logger LOG = Logger.getLogger(SchedulerTimerTask.class.getName());

    public void setTaskReceiver(TaskReceiver taskReceiver) {
        this.taskReceiver = taskReceiver;

    }

    @Override
    public void run() {
        if (taskReceiver != null) {

            String property = System.getProperty(DISABLE_SCHEDULER_CLIENT_ON_CURRENT_NODE);

            LOG.debug("Value for system property "+DISABLE_SCHEDULER_CLIENT_ON_CURRENT_NODE+" is: [" +
                    property+"]");

            // Read on every tick, so setting the property while running stops the task at its next
            // tick; Boolean.valueOf accepts "true" in any letter case.
            if(property!=null && Boolean.valueOf(property)){
                LOG.debug("Scheduler client run for this node is disabled by configuration.");
                //Cancel the timer
                cancel();
                return;
            }

            taskReceiver.receiveTaskForAllGroups();
        } else {
            // Thrown when setTaskReceiver was never called.
            throw new IllegalStateException("TaskReceiver cannot be null. Please make sure scheduler client initialized properly");
        }
    }
}
