package com.galrotor.suite.scheduler.manager;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Status;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.clientapi.ISchedulerClientAPI;
import com.galrotor.suite.scheduler.clientapi.impl.SchedulerClientAPIImpl;
import com.galrotor.suite.scheduler.clientapi.vo.StatusVO;
import com.galrotor.suite.scheduler.db.dao.RunDao;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.orm.hibernate5.HibernateObjectRetrievalFailureException;
import org.springframework.util.Assert;

/**
 * Layer between business Layer and DB layer
 *
 * If there are status messages that cannot be sent immediately 
 * they will be stored in an internal in-memory status backlog
 */
public class StatusManager implements InitializingBean,ApplicationContextAware {
	// Reference to the log writer (the log4j.properties file determines where messages are stored)
	private static Logger LOG = Logger.getLogger(StatusManager.class.getName());

	private static ApplicationContext applicationContext;
	
	 // How many status messages may wait in the in-memory backlog 
  // before the backlog is logged and purged
	 private static final int BACKLOG_THRESHOLD = 50;	 
	 
	 /**
	 * No of times an unknown status is accepted for a run before giving up.
	 * 1 retry = 1 poll iteration ,for ex: if set to 5 unknown status will be retried 5 times.
	 * By default its set to 5; the constructor reads the value from AMConfigDB.
	 */
	 
	 private static int MAX_UNKNOWN_POLL_COUNT = 5;
	 
	 /** Keep track of the unknown status poll counts for various run ids ,
	  * once they reach a threshold they will be removed from unknown status map
	    for further polling by StatusManager This map will have only a few entries (if any)at any given time
	  */
	 private static HashMap<Long,Long> unknownStatusPollCountForRun = new HashMap<Long,Long>();	 
	 
	// Backlog of status updates that could not be sent
	 private static List<Status> statusBacklog = new Vector<Status>(BACKLOG_THRESHOLD);
	
	 // Shared lock object
	 private static final String statusLock = "statusLock";
	 private RunDao runDao;
	
	public static final String PARENT_OBJECT_ID = "%parentObjectId%";
	public static final String PARENT_OBJECT_NAME = "%parentObjectName%";
	public static final String PARENT_OBJECT_TYPE = "%parentObjectType%";
	public static final String PARENT_PRODUCT = "%parentProduct%";
	public static final String PARENT_RUNID = "%parentRunId%";
	public static final String PARENT_TASK_ID = "%parentTaskId%";
	public static final String FIRING_TRIGGER = "%firingTrigger%";
 

	public StatusManager() {
		if(LOG.isTraceEnabled()){
			LOG.trace("Entering StatusManager()...");
		}
		
		AMConfigDB amDB = AMConfigDB.getInstance();		
		MAX_UNKNOWN_POLL_COUNT = amDB.getUnknownPollingCount();
		LOG.debug("Setting max unknown runs poll count to : " + MAX_UNKNOWN_POLL_COUNT);
	}
	
	/**
	 * @return object of this class
	 */
	public static StatusManager getInstance(){
		if(LOG.isTraceEnabled()){
			LOG.trace("Entering StatusManager.getManager()...");
		}
		return (StatusManager) applicationContext.getBean("statusManager");
	}
	
	public void setRunDao(RunDao dao) {
		runDao = dao;
	}

	public Run addNewRun(Task task, String modifiedPayload) {
		Run newRun = new Run();
		newRun.setTaskId(task.getTaskId());
		newRun.setTask(task);
		// The marker string "NO_MODIFIED_PAYLOAD" means keep the task's own payload; a null
		// modifiedPayload throws here.
		newRun.setPayLoad(modifiedPayload.equals("NO_MODIFIED_PAYLOAD") ?
				task.getPayload() : modifiedPayload);
		newRun.setTaskState("queued");
		newRun.setStatusChangedDate(new Date());
		// The id assigned by the DAO is copied back so the returned run can be referred to later.
		long id = runDao.addNewRun(newRun);
		newRun.setRunId(id);
		return (newRun);
	}
	
	/**
	 * Send the status through the scheduler client API.
	 * Use the backlog in case of failure.
	 * 
	 * @param status
	 */
	public void updateRunStatus(Status status){
		
		try {
			ISchedulerClientAPI schedulerClientAPI = SchedulerClientAPIImpl.getInstance();		
			
			schedulerClientAPI.updateStatus(new StatusVO(status.getRunId(),status.getStatus(),status.getStatusDetail()));
		} catch (SchedulerCheckedException je) {
			// Manage the backlog:
			if(statusBacklog.size() <= BACKLOG_THRESHOLD){
				synchronized (statusLock) {
					statusBacklog.add(status);
					LOG.info("Failed updating status for run " + status.getRunId() + 
							" Status= " + status.getStatus() + " will try again later ", je);
				}
			}else{
				// On overflow every backlogged status is logged and dropped, and the status that
				// just failed is not added either.
				LOG.error("Reached backlog threshold for Scheduler Status Messages purging status cache backlog");
				for (int i = 0; i < statusBacklog.size(); i++) {
					Status purgedStatus = statusBacklog.get(i);
					LOG.error("Failed updating status for run " + purgedStatus.getRunId() +  
							" Status= " + purgedStatus.getStatus(), je);
				}
				synchronized (statusLock) {
					// Replacing the list, not clearing it, means a thread still iterating the old
					// list keeps working on the old list.
					statusBacklog = null;
					statusBacklog = new Vector<Status>(BACKLOG_THRESHOLD);
				}
			}
		}
	}
	

	/**
	 * Try clearing the status update backlog
	 * 
	 */
	public void tryClearingStatusBacklog() {
		// Try sending each backlogged status again
		Vector<Status> successFullyCleared = new Vector<Status>();
		// The loop reads the list without the lock; statuses added meanwhile may or may not be
		// retried this pass.
		for (int i = 0; i < statusBacklog.size(); i++) {
			Status backLoggedStatus = statusBacklog.get(i);
			try {
			   ISchedulerClientAPI schedulerClientAPI = SchedulerClientAPIImpl.getInstance();			
				
				schedulerClientAPI.updateStatus(new StatusVO(backLoggedStatus.getRunId(),backLoggedStatus.getStatus(),backLoggedStatus.getStatusDetail()));
				
				successFullyCleared.add(backLoggedStatus);

			} catch (SchedulerCheckedException je) {
				// If it is still broken it stays in the backlog
				LOG.trace("Ignoring exception while processing backlog statuses");
			}
		}
		synchronized (statusLock) {
			// Only statuses sent successfully are removed; failed ones stay for the next attempt.
			statusBacklog.removeAll(successFullyCleared);
		}
	}
	
	/**
	 * Move run to new status, by ID 
	 * @param status
	 */
	
	public Run updateRunStatusInDb(Status status)
	{
		Run run = new Run();
		run.setRunId(status.getRunId());
		// Computed before the unknown-status handling, which may override the state to completed.
		String state = determineState(status);
		run.setTaskState(state);
		run.setStatus(status.getStatus());
		
		// Throws NullPointerException if the status text is null.
		if(status.getStatus().equals("unknown"))
		{
			LOG.debug("Status is unknown for run id :" + status.getRunId());
			if (!unknownStatusPollCountForRun.containsKey(status.getRunId())) {
				LOG.debug("This is first unknown status report for run ID :" + status.getRunId());
				// That's fine just add to hashmap with a poll count of 1
				synchronized (unknownStatusPollCountForRun) {
					unknownStatusPollCountForRun.put(new Long(status.getRunId()), new Long(1L));
					// that's all now return original status and continue poll 
					run.setStatus(status.getStatus());
				} 
				
			} else {
				// The count of failed polls so far. With a limit of 5, the first unknown report
				// stores 1; reports two to five raise it to 5; the sixth reaches the limit and the
				// run is marked unknownlimitreached.
				Long pollCount = unknownStatusPollCountForRun.get(new Long(status.getRunId()));
				
				/// check if still below threshold						
				if (pollCount.longValue() >= MAX_UNKNOWN_POLL_COUNT) {
						LOG.debug("Status for runid :" + status.getRunId() + " Exceeded max count. So moving to UNKNOWN_LIMIT_REACHED state and removing from map");
				    run.setStatus("unknownlimitreached");
						run.setTaskState("completed");	
						/// remove from hash
						synchronized (unknownStatusPollCountForRun) {
							unknownStatusPollCountForRun.remove(new Long(status.getRunId()));
						}
				} else {						
					/// increment count update map and put back unknown status
					pollCount = new Long(pollCount.longValue() + 1);		
					
					/// update unknown status map
					synchronized (unknownStatusPollCountForRun) {
							unknownStatusPollCountForRun.put(new Long(status.getRunId()), pollCount);
					} 
					
					LOG.debug("Status for runid :" + status.getRunId() + " is being put to unknown poll count " + pollCount + " and updated in status polling map");
				}						
		 }
    } // unknown status
		else {
			/// now check if run with unknown status from before has finally recieved a different status
			/// if so remove from unknown tracker
			if(unknownStatusPollCountForRun.containsKey(status.getRunId())) {
				synchronized (unknownStatusPollCountForRun) {
					unknownStatusPollCountForRun.remove(new Long(status.getRunId()));
				} 
			} 
	 }
		run.setStatusDetail(status.getStatusDetail());
		// Update (even if status =='canceled'!)
	Run updatedRun = null;
 
	// A run missing from the database is logged and skipped; the method then returns null.
	try{
		 updatedRun = runDao.updateRun(run);
	} catch(HibernateObjectRetrievalFailureException e){
		LOG.warn("Status Reported for Run " + run.getRunId() + " is being ignored because the Run was missing in the Database");
		LOG.trace(e); 
	}
	
	if(LOG.isTraceEnabled()){
		LOG.trace(" Following run ids are in unknown map on after db updates:" + new ArrayList(unknownStatusPollCountForRun.keySet()));
	}
	
	return updatedRun;
	}

	
	/**
	 * "unknown" counts as completed here; updateRunStatusInDb keeps the unknown status polled
	 * until its limit is reached.
	 */
	public static String determineState(Status status) {
		String state;
		if ("failed".equals(status.getStatus())
				|| "succeeded".equals(status.getStatus())||"unknown".equals(status.getStatus())) {
			state = "completed";
		} else {
			state = "running";
		}
		return state;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
		throws BeansException 
	{
	 StatusManager.applicationContext = applicationContext;
	}

	public void afterPropertiesSet()
		throws Exception 
	{
		Assert.notNull(this.runDao, "RunDao cannot be null");
		Assert.notNull(this.applicationContext, "ApplicationContext cannot be null");

	}	
	
	/**
	 * get all runs for the specified task state
	 * @param taskState
	 * @return List of runs
	 * 
	 */
	public List<Run> getRuns(String taskState) {
		return runDao.getRuns(taskState);
	}

	/**
	 * get the runs of the specified group in the specified task state
	 * @return List of runs
	 * 
	 */
	public List<Run> getRunsForGroup(String groupId, String state, String productId, String objectType) {
		return runDao.getRunsForGroup(groupId, state, productId, objectType);
	}

	public List<Run> getRunsForGroupByStatus(String groupId, String state, String productId, String objectType) {
		return runDao.getRunsForGroupByStatus(groupId, state, productId, objectType);
	}
	
	public List getAllRuns() {
		return runDao.getAllRuns(getAuthenticatedUserPartitionId());
	}
	
	public int getAllRunCount(){
		return runDao.getAllRunCount(getAuthenticatedUserPartitionId());
	}
	
	/**
	 * Platform admins get -1, which the DAO queries receive instead of a real partition id.
	 */
	private long getAuthenticatedUserPartitionId(){
		Assert.notNull(BaseSecurityManager.getInstance());
		Assert.notNull(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser());
		long partitionId = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserPartitionId();
		try{
			if(BaseSecurityManager.getInstance().isPlatformAdmin(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser())){
				partitionId = Role.PLATFORM_ADMINISTRATOR_PARTITION_ID;
			}
		}catch(SuiteSecurityException e){
		} 
		return partitionId;
	}
	
	public int getRunCount(String product, String objectType, String objectId, String searchString){
		return runDao.getRunCount(product, objectType, objectId, getAuthenticatedUserPartitionId(), searchString);
	}
	
	
	/**
	 * The partitionId argument is ignored; the authenticated user's partition is always used.
	 */
	public int getRunCount(String filterQuery,long partitionId, int index, int numResults, Date startDate, Date endDate, String product, String objectType, String objectId) {
		return runDao.getRunCount(filterQuery, getAuthenticatedUserPartitionId(), index, numResults, startDate, endDate, product, objectType, objectId);
	}
	
	/**
	 * The partitionId argument is ignored here as well.
	 */
	public List<Run> getRuns(String filterQuery,long partitionId, int index, int numResults, Date startDate, Date endDate, String product, String objectType, String objectId){
		return runDao.getRuns(filterQuery, getAuthenticatedUserPartitionId(),index, numResults, startDate, endDate, product, objectType, objectId);
	}
	public List<Run> getRuns(int index, int count, Map<String, Boolean> sortCriteria, String product, String objectType, String objectId, String searchString) {
		return runDao.getRuns(index,count,sortCriteria, product, objectType, objectId, getAuthenticatedUserPartitionId(),searchString);
	}

	public void deleteRuns(long[] ids) throws SchedulerCheckedException {
		try{
			runDao.deleteRuns(ids);
		}catch(Exception e){
			LOG.error("error deleting runs ",e);
			throw new SchedulerCheckedException("Error deleting runs ");
		}
	}

	public void markAsCanceled(long[] ids) {
		AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();		
		long userId = affiniumUser.getUser().getId();
		LOG.warn("Runs cancel mark initiated by user {"+userId+"}");
		StringBuilder buf = new StringBuilder();
		for(int i = 0;i<ids.length;i++){
			long id = ids[i];
			// The current state of each run is logged before cancelling; an id with no run throws
			// before any run is marked cancelled.
			Run runById = runDao.getRunById(id);
			buf.append("["+runById.getRunId()+":"+runById.getStatus()+":"+runById.getTaskState()+"],");
		}
		LOG.warn("Current status of each run before cancel are:-"+buf.toString());
		runDao.markAsCancelled(ids);
		LOG.warn("Runs cancel mark finished.");
		
	}
	
	
	public List<Run> getRunsFor(long taskId,String state,String status){
		return runDao.getRunsFor(taskId,state,status);
	}
	public List<Run> getRunsForTask(long taskId,String states[],String statuses[],Date date){
		return runDao.getRunsForTask(taskId,states,statuses,date);
	}
	public void updateRunStatusDetail(Run run){
		runDao.updateRunStatusDetail(run);
	}
	
	public boolean isShowAllLink(){
		int allRunCount = getAllRunCount();
		// The "show all" link is offered only when the user's partition holds 200 runs or fewer.
		if(allRunCount>200){
			return false;
		}
		return true;
	}


}
