/*
 * Keeps the tasks stored through TaskDao in step with jobs on the injected Quartz scheduler.
 * Creating stores the task and then schedules its job. Updating stores it, removes the old job and
 * schedules a new one. Deleting removes the jobs before the rows. The job and its trigger share
 * one key built from the task, and getInstance needs Spring to have called setApplicationContext
 * first.
 */
package com.galrotor.suite.scheduler.manager;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.db.dao.TaskDao;
import com.galrotor.suite.scheduler.task.TaskJob;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Keeps the scheduled tasks (TaskDao) and their jobs on the platform's Quartz scheduler: a task's
 * job (TaskJob, named by the task id in the task's group) fires once at the task's start.
 */
public class TaskManager implements ApplicationContextAware {

	private static Logger LOG = Logger.getLogger(TaskManager.class.getName());

	/**
	 * Static so that getInstance can reach the Spring bean from code that has no reference to it;
	 * it is set by setApplicationContext.
	 */
	private static ApplicationContext applicationContext;

	private TaskDao taskDao;

	private Scheduler scheduler;

	public static TaskManager getInstance() {
		return (TaskManager) applicationContext.getBean("taskManager");
	}

	public void setTaskDao(TaskDao taskDao) {
		this.taskDao = taskDao;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Task createTask(Task task) throws SchedulerException {
		taskDao.addNewTask(task);
		scheduleTask(task);
		return task;
	}

	public Task updateTask(Task task) throws SchedulerException {
		taskDao.updateTask(task);
		// The old job must go first, because Quartz refuses to schedule a job whose key is already
		// in use.
		scheduler.deleteJob(jobKey(task));
		scheduleTask(task);
		return task;
	}

	/**
	 * The task with its sets as plain ones (TaskDao.getTask), read without a flush; null when
	 * there is no task of that id.
	 */
	public Task getTask(final long taskId) {
		TransactionTemplate readOnly = new TransactionTemplate(ConfigurationManager.getTransactionManager());
		readOnly.setReadOnly(true);
		return readOnly.execute(s -> taskDao.getTask(taskId));
	}

	public List<Task> getTasks(long[] taskIds) {
		return taskDao.getTasks(taskIds);
	}

	public List<Task> getTasks(long partitionId, String productId, String objectType, String objectId) {
		return taskDao.getTasks(partitionId, productId, objectType, objectId);
	}

	public List<Task> getTasks(long partitionId, String productId, String objectType, String objectId, int maxResults) {
		return taskDao.getTasks(partitionId, productId, objectType, objectId, maxResults);
	}

	public List<Task> getTasksListeningForTrigger(String triggerName) {
		return taskDao.getTasksListeningForTrigger(triggerName);
	}

	public void deleteTasks(long[] taskIds) throws SchedulerException {
		// Jobs are removed while the rows still exist, since the tasks must be loaded to build
		// their job keys.
		for (Task task : taskDao.getTasks(taskIds)) {
			scheduler.deleteJob(jobKey(task));
		}
		taskDao.deleteTasks(taskIds);
	}

	private void scheduleTask(Task task) throws SchedulerException {
		JobDataMap data = new JobDataMap();
		data.put("task", task);
		JobDetail job = JobBuilder.newJob(TaskJob.class).withIdentity(jobKey(task)).usingJobData(data).build();
		// A task without a schedule start fires as soon as it is scheduled, because the start is
		// then the current time.
		Date start = task.getScheduleStart() == null ? new Date() : task.getScheduleStart();
		// The trigger takes the job's name and group, so each task has one trigger, keyed like its
		// job.
		Trigger trigger = TriggerBuilder.newTrigger().withIdentity(job.getKey().getName(), job.getKey().getGroup())
				.startAt(start).build();
		scheduler.scheduleJob(job, trigger);
		LOG.info("Scheduled task " + task.getTaskId() + " of group " + task.getGroupId() + " at " + start);
	}

	/**
	 * A task with id 42 in group "g" gets the key named "42" in group "g". Tasks in different
	 * groups may share an id without their keys clashing.
	 */
	private static JobKey jobKey(Task task) {
		return new JobKey(String.valueOf(task.getTaskId()), task.getGroupId());
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		TaskManager.applicationContext = applicationContext;
	}
}
