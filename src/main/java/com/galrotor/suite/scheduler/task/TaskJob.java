package com.galrotor.suite.scheduler.task;

import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.manager.StatusManager;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The Quartz job of a scheduled task: when the task's trigger fires it queues a run of the task
 * kept under "task" in the job data, which the task receiver of the task's product and object
 * type then starts.
 */
public class TaskJob implements Job {

	private static Logger LOG = Logger.getLogger(TaskJob.class.getName());

	public void execute(JobExecutionContext context) {
		Task task = (Task) context.getMergedJobDataMap().get("task");
		LOG.info("Trigger fired for task " + task.getTaskId() + ", queueing a run");
		StatusManager.getInstance().addNewRun(task, "NO_MODIFIED_PAYLOAD");
	}
}
