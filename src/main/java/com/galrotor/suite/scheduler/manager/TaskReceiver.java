/*
 * Refreshes the status of scheduler runs and starts queued runs for one product and object type.
 * Each pass of receiveTaskForAllGroups first clears the status backlog, then loads the groups. For
 * each group it polls executors for runs marked running or unknown through syncRuns. It then
 * starts as many queued runs as the group's threshold allows, capped at a batch of ten, either
 * inline or on new threads depending on a system property. receiveTask marks a run running,
 * resolves its payload, builds the configured Executor through getObjectExecutor and stores the
 * status it returns. The Spring context is kept in a static field shared by all instances.
 */
package com.galrotor.suite.scheduler.manager;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.suite.scheduler.Executor;
import com.galrotor.suite.scheduler.beans.Group;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Status;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;

public class TaskReceiver implements InitializingBean, ApplicationContextAware {

    private static Logger LOG = Logger.getLogger(TaskReceiver.class.getName());

    /**
     * Static and written only by setApplicationContext, so getInstance works only after Spring has
     * called that setter; until then this is null and getInstance throws NullPointerException.
     */
    private static ApplicationContext applicationContext;
    /**
     * Milliseconds, so ten minutes between status polls when configuration gives no value.
     */
    private static final int DEFAULT_STATUS_POLL_INTERVAL=600000;
    /**
     * Upper bound on how many queued runs one group may start in a single pass, whatever its
     * threshold.
     */
    private static final int DEFAULT_BATCH_SIZE=10;
    /**
     * Read on every pass, and only the exact string "true" turns on asynchronous starts, so the
     * setting can change without a restart.
     */
    private static final String SCH_ASYNCH_EXECUTION_ENABLED="SCH_ASYNCH_EXECUTION_ENABLED";

    public TaskReceiver() {

    }

    /**
     * Returns the bean named "taskReceiver" from the stored context, which need not be this
     * instance.
     */
    public TaskReceiver getInstance() {
        LOG.trace("Entering TaskReceiver.getInstance()...");
        return (TaskReceiver) applicationContext.getBean("taskReceiver");
    }

    /**
     * Together with objectType, this limits every group and run query in receiveTaskForAllGroups
     * to one product and object type.
     */
    private String productId;

    private String objectType;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void receiveTaskForAllGroups() {
        try {

            StatusManager.getInstance().tryClearingStatusBacklog();


            LOG.info("TaskReceiver.receiveTasksForAllGroups: Looking up groups for productId [" + productId + "] and objectType ["
                    + objectType + "]");
            List<Group> groups = GroupManager.getInstance().getGroups(productId, objectType);
            if (groups != null) {
                for (Group group : groups) {
                    String groupId = group.getGroupid();
                    // Largest number of runs the group may have in progress at once; runs counted
                    // as in progress are compared against it below.
                    int threshold = GroupManager.getInstance().findThresholdForGroup(productId, objectType, groupId);
                    List<Run> running = StatusManager.getInstance()
                            .getRunsForGroup(groupId, "running", productId, objectType);

                    // Runs with status unknown are merged into the running list, so they are both
                    // repolled and counted against the threshold.
                    List<Run> runningByStatus = StatusManager.getInstance().getRunsForGroupByStatus(groupId, "unknown",
                            productId, objectType);

                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Received following runs with status unknown for repolling :" + runningByStatus);
                    }

                    running.addAll(runningByStatus);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Total runs for syncing :" + running);
                    }
                    // The list is not reloaded after syncing, so a run that syncRuns has just
                    // moved to a final status still counts as running for the rest of this pass.
                    syncRuns(running);

                    if (running != null && running.size() < threshold) {
                        List queued = StatusManager.getInstance().getRunsForGroup(groupId, "queued", productId,
                                objectType);
                        // Example: threshold 5, 2 running and 7 queued gives 3 starts; with only 1
                        // queued it becomes 1; threshold 30, none running and 50 queued gives 30,
                        // cut to 10 at the batch cap.
                        int numberOfRunsThatCanbeStarted = threshold - running.size();
                        if (numberOfRunsThatCanbeStarted > queued.size()) {
                            numberOfRunsThatCanbeStarted = queued.size();
                        }

                        String asynchExecutionEnabled=System.getProperty(SCH_ASYNCH_EXECUTION_ENABLED);

                        LOG.debug("Is asychronous execution of schedules enabled ----------->"+asynchExecutionEnabled);
                        LOG.debug("Number of runs that can be started ----------->"+numberOfRunsThatCanbeStarted);

                        if(numberOfRunsThatCanbeStarted>DEFAULT_BATCH_SIZE)
                            numberOfRunsThatCanbeStarted=DEFAULT_BATCH_SIZE;

                        for (int i = 0; i < numberOfRunsThatCanbeStarted; i++) {
                            // Each queued entry is an Object array with the Run at index 0, the
                            // same shape syncRuns expects.
                            Object aQueued = queued.get(i);
                            Object[] objects = (Object[]) aQueued;
                            Run run = (Run) objects[0];

                            if(asynchExecutionEnabled!=null && asynchExecutionEnabled.equals("true")){
                                // Final copies let the anonymous Runnable capture the run and its
                                // index.
                                final Run queuedRun=run;
                                final int index=i;
                                // A new SimpleAsyncTaskExecutor starts a new thread for each task,
                                // and the loop does not wait, so this pass can finish while runs
                                // are still executing and the catch around this method does not
                                // see their errors.
                                TaskExecutor executor = new SimpleAsyncTaskExecutor();
                                executor.execute(new Runnable(){
                                    @Override
                                    public void run() {
                                        receiveTask(queuedRun);
                                        LOG.debug("---------------------------------------------------------------------------------------------------------------------");
                                        LOG.debug("Executing Run : "+index+" asynchronously run for runId :"+queuedRun.getRunId()+ "and taskId "+queuedRun.getTaskId());
                                        LOG.debug("---------------------------------------------------------------------------------------------------------------------");
                                    }
                                });

                            }else {
                                receiveTask(run);
                                LOG.info("Received Task  for group ----------->" + groupId);
                            }
                        }
                    } else {
                        // Reached when the running count equals or exceeds the threshold.
                        LOG.debug("Decided not to retrieve Run from ----------->" + groupId + " because RUNNING was greater than "
                                + threshold);
                    }
                }
            }
        } catch (Throwable t) {
            // Note: we ignore exceptions and keep the receive thread alive on
            // all kinds of errors as much as possible
            LOG.error("Unexpected Exception happened. This Exception will be ignored to keep the scheduler receive thread alive.", t);
        }
    }

    /**
     * For each run, the due time is its last update plus the poll interval. Example: last update
     * 10:00:00 with 600000 ms gives 10:10:00. At 10:12:30 the executor is polled and the log shows
     * 0 hour(s) 2 minute(s) 30 second(s). At 10:05:00 no poll happens, and the elapsed time logs
     * as negative.
     */
    private void syncRuns(List running) {
        for (Object aRunning : running) {
            // SimpleDateFormat is not thread-safe, so each iteration builds its own rather than
            // sharing one across threads.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy:HH:mm:ss");
            Object[] objects = (Object[]) aRunning;
            Run run = (Run) objects[0];
            Task task = run.getTask();
            // The interval comes from the task's own product and object type, not from this
            // receiver's fields.
            long pollInterval = getStatusPollInterval(task.getObjectType(), task.getProductId());

            Calendar lastUpdate = Calendar.getInstance();

            lastUpdate.setTime(run.getLastUpdate());

            LOG.info("Last update received for this run was " + sdf.format(run.getLastUpdate()));


            long timeForPoll = lastUpdate.getTimeInMillis() + pollInterval;

            LOG.info("Time polling should have happened ideally is " + sdf.format(new Date(timeForPoll)));

            Calendar whenPollingShouldHappen = Calendar.getInstance();

            whenPollingShouldHappen.setTimeInMillis(timeForPoll);


            // Now lets get the present time

            Calendar now = Calendar.getInstance();

            LOG.info("Time elapsed between polling is "+calcHMS(now.getTimeInMillis() - (new Date(timeForPoll)).getTime()));


            if (whenPollingShouldHappen.before(now)) {
                LOG.info("Decided to poll for Status " + run.getRunId());

                // Failures are caught per run, so one executor that cannot be reached does not
                // stop polling of the remaining runs.
                try {
                Executor executor = getObjectExecutor(task.getProductId(), task.getObjectType());
                Status status = executor
                        .getStatus(run.getRunId(), task.getCreatedBy(), task.getObjectId(), task.getObjectName(), task
                                .getObjectType(), run.getPayLoad());
                StatusManager.getInstance().updateRunStatus(status);
                LOG.info(" Updated status as " + status.getStatus() + " for task ID: " + task.getTaskId() + " Run ID " + run.getRunId());
                } catch (Exception e) {
                    LOG.error("Unable to poll status for task ID: " + task.getTaskId() + " Run ID " + run.getRunId(), e);
                }
            }else{
                LOG.info("Decided Not to poll for Status " + run.getRunId());
            }
        }

    }

    /**
     * Returns the configured statusPollingInterval in milliseconds. The default stays in place
     * when the property is missing, its value is empty, or the lookup or cast throws.
     */
    private int getStatusPollInterval(String objectType,String productid) {
        int statusPollInterval=DEFAULT_STATUS_POLL_INTERVAL;
        try {

            IntegerProperty statusProperty = (IntegerProperty) ConfigurationManager.getInstance().getElementHierarchyByPath(
                    "Affinium|suite|scheduler|taskRegistrations|"+productid+"|"+objectType+"|statusPollingInterval");

            if(statusProperty!=null)
                if ((!StringUtils.isEmpty(statusProperty.getValue()))) {
                    // The numeric value is narrowed to int before syncRuns adds it to the
                    // last-update time.
                    statusPollInterval=statusProperty.getNumeric_value().intValue();
                } else {
                    statusPollInterval = DEFAULT_STATUS_POLL_INTERVAL;
                }

        } catch (Exception e) {
            LOG.warn("Error getting statusPollingInterval from Configuration using default value of 600000 milliseconds");
        }
        return statusPollInterval;
    }

    /**
     * The run is stored as running before execution starts. Any Throwable from payload handling,
     * executor lookup or execution becomes a failed status carrying the exception message, and
     * that status or the executor's own result is stored at the end.
     */
    public void receiveTask(Run run) {
        Task task = run.getTask();
        LOG.info("Receiving Task = " + task);
        long userid = task.getCreatedBy();

        Status intialStatus = new Status(run.getRunId(), "running", "");
        // This call sits outside the try, so a failure here reaches the caller and no failed
        // status is recorded.
        StatusManager.getInstance().updateRunStatusInDb(intialStatus);

        Status status;
        try {
            String payLoad = run.getPayLoad();

            // When the run has no payload, the task's payload is used. If that is empty too,
            // execution still goes ahead with it.
            if (payLoad == null || payLoad.isEmpty()) {
                LOG.info("usch_run payload is null for the  Run ID ["+ run.getRunId()+"] and Task id ["+ task.getTaskId()+"]");
                payLoad = task.getPayload();
                LOG.info("Copying the payload from the Task id ["+ task.getTaskId()+"] for the Run ID ["+ run.getRunId()+"] as run payload is null. " +
                        "Task payload is" +
                        payLoad);
                if(payLoad == null || payLoad.isEmpty()){
                    LOG.info("usch_task payload is null as well for the Task id ["+ task.getTaskId()+ "] Run ID ["+ run.getRunId()+"]."+ "" +
                            "This run will fail with null payload. Delete this schedule task and recreate a schedule with object again");
                }
            }


            LOG.info(" Executing the task with ID: " + task.getTaskId() + " Run ID " + run.getRunId() +" With payload "+payLoad);


            // A new executor instance is built for every run.
            Executor executor = getObjectExecutor(task.getProductId(), task.getObjectType());

            status = executor.execute(run.getRunId(), userid, task.getObjectId(), task.getObjectName(), task.getObjectType(), payLoad);

            LOG.info(" Initial status after execute is "+ status.getStatus()+" for task ID: " + task.getTaskId() + " Run ID " + run.getRunId() +" With payload "+payLoad);

        } catch (Throwable t) {
            LOG.error("ERROR trying to execute task run " + run, t);
            status = new Status(run.getRunId(), "failed", "Error trying to execute task run. Detailed Message was "
                    + t.getMessage());
        }
        // The final status goes through updateRunStatus, unlike the initial running status, which
        // uses updateRunStatusInDb.
        StatusManager.getInstance().updateRunStatus(status);
    }

    /**
     * Reads the executorClassName property for the product and object type, loads that class by
     * reflection and instantiates it. Every exception in the try, including the two
     * SchedulerRunTimeExceptions thrown there, is wrapped again in a SchedulerRunTimeException. An
     * empty product or object type throws IllegalArgumentException without wrapping.
     */
    @SuppressWarnings("unchecked")
    public Executor getObjectExecutor(String product, String objectType) {
        if (!StringUtils.isEmpty(product) && !StringUtils.isEmpty(objectType)) {
            try {
                String objectExecutorPath = "Affinium|suite|scheduler|taskRegistrations|" + product + "|" + objectType + "|executorClassName";
                Property executorProperty = (Property) ConfigurationManager.getInstance().getElementHierarchyByPath(objectExecutorPath);

                String execClassName = "";

                if (executorProperty != null) {
                    execClassName = executorProperty.getValue();
                }

                if (StringUtils.isEmpty(execClassName)) {
                    throw new SchedulerRunTimeException("Class Name for object not configured correctly " + product +" "+objectType);
                } else {
                    LOG.info("Executor class name for Product " + product + ", objectType " + objectType +" is : "+execClassName);
                }
                Class executorClass = Class.forName(execClassName);
                if (Executor.class.isAssignableFrom(executorClass)) {
                    // Class.newInstance needs an accessible no-argument constructor; anything it
                    // throws is wrapped by the catch below.
                    Object object = executorClass.newInstance();
                    return (Executor) object;
                } else {
                    throw new SchedulerRunTimeException("Class not instance of interface" + Executor.class.getName());
                }
            } catch (Exception e) {
                throw new SchedulerRunTimeException("Unable locate executor class for product " + product + " objecttype " + objectType, e);
            }
        } else {
            throw new IllegalArgumentException("product or objecttype cannot be Empty");
        }

    }


    /**
     * Splits milliseconds into hours, minutes and seconds using integer division, which drops the
     * remainder. Example: 3723456 ms is 3723 s, giving 1 hour with 123 s left, then 2 minutes and
     * 3 seconds. Negative input gives negative parts.
     */
    public String calcHMS( long timeInMilliSeconds ) {
        long timeInSeconds = timeInMilliSeconds / 1000;
        long hours, minutes, seconds;
        hours = timeInSeconds / 3600;
        timeInSeconds = timeInSeconds - ( hours * 3600 );
        minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds - ( minutes * 60 );
        seconds = timeInSeconds;
        return hours +" hour(s) "+minutes+" minute(s) "+seconds+" second(s)";
    }

    public void afterPropertiesSet() throws Exception {
        LOG.info("Initialized " + this.getClass().getName());
    }

    /**
     * Writes the static field, so the most recently set context is the one every instance's
     * getInstance uses.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        TaskReceiver.applicationContext = applicationContext;
    }


}
