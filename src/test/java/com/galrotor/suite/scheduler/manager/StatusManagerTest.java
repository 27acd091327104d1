/*
 * Exercises the scheduler's StatusManager singleton against the platform database. Each test
 * stores a task through a TaskDao inside a transaction and creates runs for it. It queries those
 * runs by group, task, status or object, and deletes the runs before the task. Unique names limit
 * the queries to this test's rows.
 */
package com.galrotor.suite.scheduler.manager;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.support.TransactionTemplate;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Status;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.db.dao.TaskDao;

public class StatusManagerTest extends ManagerContextTestBase
{
    /**
     * A run of a scheduled task as the task receiver sees it: queued for the task's group, then
     * running, then completed with the status the product reports; then deleted.
     */
    @Test
    public void runGoesFromQueuedToCompleted() throws Exception
    {
        HibernateTransactionManager txManager = ConfigurationManager.getTransactionManager();
        final TaskDao taskDao = new TaskDao();
        // The DAO uses the transaction manager's session factory, so the TransactionTemplate below
        // opens the transactions that its writes need.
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
        // The task must be stored first, because runs are created for it and read back by its ID
        // and group.
        tx.execute(s -> taskDao.addNewTask(task));

        StatusManager status = StatusManager.getInstance();
        Run run = status.addNewRun(task, "NO_MODIFIED_PAYLOAD");
        List queued = status.getRunsForGroup(group, "queued", "Campaign", "Flowchart");
        assertEquals(1, queued.size());
        // Each group row is an Object array whose first element is the Run. The payload read back
        // must equal the task's payload.
        Run read = (Run) ((Object[]) queued.get(0))[0];
        assertEquals(run.getRunId(), read.getRunId());
        assertEquals("payload", read.getPayLoad());

        // Moving the run to running takes it out of the group's queued list.
        status.updateRunStatusInDb(new Status(run.getRunId(), "running", ""));
        assertEquals(1, status.getRunsForGroup(group, "running", "Campaign", "Flowchart").size());
        assertEquals(0, status.getRunsForGroup(group, "queued", "Campaign", "Flowchart").size());

        status.updateRunStatusInDb(new Status(run.getRunId(), "succeeded", "done"));
        // A run updated to succeeded is found by the task's ID with completed and succeeded, and
        // it keeps the detail text given with the update.
        List<Run> done = status.getRunsFor(task.getTaskId(), "completed", "succeeded");
        assertEquals(1, done.size());
        assertEquals("done", done.get(0).getStatusDetail());

        status.deleteRuns(new long[] { run.getRunId() });
        // Null filters ask for every run of the task, so zero proves the deletion. The task is
        // deleted only after its runs.
        assertEquals(0, status.getRunsFor(task.getTaskId(), null, null).size());
        tx.execute(s -> { taskDao.deleteTask(taskDao.getTask(task.getTaskId())); return null; });
    }

    /**
     * The count of the runs of an object, asked with the grid's first page of two, is the number
     * of all its runs: three.
     */
    @Test
    public void runCountOfAFilterCountsAllItsRuns() throws Exception
    {
        HibernateTransactionManager txManager = ConfigurationManager.getTransactionManager();
        final TaskDao taskDao = new TaskDao();
        taskDao.setSessionFactory(txManager.getSessionFactory());
        final Task task = new Task();
        task.setName(unique("task"));
        task.setProductId("Campaign");
        task.setObjectType("Flowchart");
        task.setObjectId(unique("fc"));
        task.setIsHidden("FALSE");
        task.setGroupId(unique("grp"));
        task.setPartitionId(1L);
        task.setCreatedBy(1L);
        task.setPayload("payload");
        TransactionTemplate tx = new TransactionTemplate(txManager);
        tx.execute(s -> taskDao.addNewTask(task));
        StatusManager status = StatusManager.getInstance();
        // Three runs against a page of two show whether the count is cut to the page.
        long[] runs = new long[3];
        for (int i = 0; i < runs.length; i++)
        {
            runs[i] = status.addNewRun(task, "NO_MODIFIED_PAYLOAD").getRunId();
        }
        // The counts are asked with platform_admin in the security context, and finally clears it.
        AffiniumUser admin = UserManager.getInstance().createAffiniumUser("platform_admin");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
        try
        {
            // The grid's first page of two is passed as 0 and 2, yet both count calls must return
            // all three runs of the object.
            assertEquals(3, status.getRunCount(null, 1L, 0, 2, null, null, "Campaign", "Flowchart", task.getObjectId()));
            assertEquals(3, status.getRunCount("Campaign", "Flowchart", task.getObjectId(), null));
        }
        finally
        {
            SecurityContextHolder.clearContext();
            // The runs are deleted before the task, whether or not the assertions passed.
            status.deleteRuns(runs);
            tx.execute(s -> { taskDao.deleteTask(taskDao.getTask(task.getTaskId())); return null; });
        }
    }
}
