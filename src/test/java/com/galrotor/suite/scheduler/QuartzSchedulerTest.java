package com.galrotor.suite.scheduler;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.db.dao.TaskDao;
import com.galrotor.suite.scheduler.manager.StatusManager;

public class QuartzSchedulerTest extends ManagerContextTestBase
{
    /** What a task's trigger does when it fires: queues a run of the task kept in the job data. */
    public static class QueueRunJob implements Job
    {
        public void execute(JobExecutionContext context)
        {
            Task task = (Task) context.getMergedJobDataMap().get("task");
            StatusManager.getInstance().addNewRun(task, "NO_MODIFIED_PAYLOAD");
        }
    }

    /**
     * A task scheduled on the platform's Quartz scheduler (the "scheduler" bean, on the QRTZ_
     * tables): its job, stored with the task, fires and queues a run for the task's group, and the
     * trigger's last fire time is read back as TaskDao reads it.
     */
    @Test
    public void scheduledTaskFiresAndQueuesARun() throws Exception
    {
        HibernateTransactionManager txManager = ConfigurationManager.getTransactionManager();
        final TaskDao taskDao = new TaskDao();
        taskDao.setSessionFactory(txManager.getSessionFactory());
        final Task task = new Task();
        String group = unique("grp");
        task.setName(unique("task"));
        task.setProductId("Campaign");
        task.setObjectType("Flowchart");
        task.setObjectId("1");
        task.setObjectName("fc");
        task.setGroupId(group);
        task.setPartitionId(1L);
        task.setCreatedBy(1L);
        task.setPayload("payload");
        TransactionTemplate tx = new TransactionTemplate(txManager);
        tx.execute(s -> taskDao.addNewTask(task));

        Scheduler scheduler = ((ConfigurationManager) ConfigurationManager.getInstance()).getApplicationContext()
                .getBean("scheduler", Scheduler.class);
        String name = String.valueOf(task.getTaskId());
        // getTask swaps the task's sets for plain ones to be serialized: read only, not flushed
        TransactionTemplate readOnly = new TransactionTemplate(txManager);
        readOnly.setReadOnly(true);
        Task stored = readOnly.execute(s -> taskDao.getTask(task.getTaskId()));
        JobDataMap data = new JobDataMap();
        data.put("task", stored);
        JobDetail job = JobBuilder.newJob(QueueRunJob.class).withIdentity(name, group).usingJobData(data).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(name, group).startNow()
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever()).build();
        scheduler.scheduleJob(job, trigger);
        StatusManager status = StatusManager.getInstance();
        try
        {
            assertEquals(task.getTaskId(), ((Task) scheduler.getJobDetail(job.getKey()).getJobDataMap().get("task")).getTaskId());

            // the scheduler starts 10 s after the context
            long deadline = System.currentTimeMillis() + 60000;
            List queued = status.getRunsForGroup(group, "queued", "Campaign", "Flowchart");
            while (queued.isEmpty() && System.currentTimeMillis() < deadline)
            {
                Thread.sleep(500);
                queued = status.getRunsForGroup(group, "queued", "Campaign", "Flowchart");
            }
            assertEquals(1, queued.size());
            Run run = (Run) ((Object[]) queued.get(0))[0];
            assertEquals(task.getTaskId(), run.getTaskId());
            assertEquals("payload", run.getPayLoad());

            Object[] fireTimes = (Object[]) taskDao.getQurtzTriggerDates(name, group).get(0);
            assertTrue(((Number) fireTimes[0]).longValue() > 0);
            status.deleteRuns(new long[] { run.getRunId() });
        }
        finally
        {
            scheduler.deleteJob(job.getKey());
            tx.execute(s -> { taskDao.deleteTask(taskDao.getTask(task.getTaskId())); return null; });
        }
    }
}
