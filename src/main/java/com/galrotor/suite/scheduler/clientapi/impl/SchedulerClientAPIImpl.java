/*
 * Lazily created singleton that implements the scheduler client API by handing each call to the
 * SchedulerAPIClientManager singleton, looked up again on every call. Results and
 * SchedulerCheckedException from the manager reach the caller unchanged. Only two methods reshape
 * their arguments: deleteTask wraps the id in a TaskVO, and the four-argument getTasks adds a
 * false triggeredTasks flag. The class holds no state besides its own instance.
 */
package com.galrotor.suite.scheduler.clientapi.impl;

import com.galrotor.suite.scheduler.clientapi.ISchedulerClientAPI;
import com.galrotor.suite.scheduler.clientapi.manager.SchedulerAPIClientManager;
import com.galrotor.suite.scheduler.clientapi.vo.GroupVO;
import com.galrotor.suite.scheduler.clientapi.vo.StatusVO;
import com.galrotor.suite.scheduler.clientapi.vo.TaskVO;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SchedulerClientAPIImpl implements ISchedulerClientAPI{

	private static Logger LOG = Logger.getLogger(SchedulerClientAPIImpl.class);

	/**
	 * Null until the first getInstance call stores the shared instance.
	 */
	private static SchedulerClientAPIImpl apiClientImpl = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private SchedulerClientAPIImpl() {
		// No-operation.
	}

	/**
	 * Returns the interface type, so callers depend only on ISchedulerClientAPI; a call that finds
	 * the field null creates and stores the instance, and calls after that return the stored one.
	 */
	public static ISchedulerClientAPI getInstance() {
		if (apiClientImpl == null) {
			LOG.trace("Creating instance of SchedulerClientAPIImpl");
			apiClientImpl = new SchedulerClientAPIImpl();
		}
		return apiClientImpl;
	}

	public TaskVO createTask( TaskVO taskVo) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().createTask(taskVo);
	}

	public void deleteTask(long taskid) throws SchedulerCheckedException {
		// Only the task id is set on this TaskVO; the manager receives it with every other field
		// as the TaskVO constructor leaves it.
		TaskVO taskVo = new TaskVO();
		taskVo.setTaskId(taskid);
		SchedulerAPIClientManager.getInstance().deleteTask(taskVo);
	}
	
	/**
	 * This method will delete all the tasks for taskIds
	 */
	public void deleteTasks(long[] taskIds) throws SchedulerCheckedException {
		// The id array goes to the manager as given, with no check for null or empty.
		SchedulerAPIClientManager.getInstance().deleteTasks(taskIds);
		
	}

	public TaskVO getTask(long taskid) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getTask(taskid);
	}

	public Vector<TaskVO> getTasks( long[] taskIds) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getTasks(taskIds);
	}

	public TaskVO updateTask( TaskVO taskVo) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().updateTask(taskVo);
	}

	public Vector<GroupVO> getGroups(String productId, String objectype)
			throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getGroups(productId, objectype);
	}

	public Vector<TaskVO> getTasks(String productId, String objectType,
			String objectId) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getTasks(productId, objectType, objectId);
	}

	public Vector<TaskVO> getTasks(String productId, String objectType,
			String objectId, Date afterDate) throws SchedulerCheckedException {
		// Fixes triggeredTasks to false, so this call gives the same result as the five-argument
		// overload with false.
		return SchedulerAPIClientManager.getInstance().getTasks(productId, objectType, objectId,afterDate,false);
	}
	
	public Vector<TaskVO> getTasks(String productId, String objectType,
			String objectId, Date afterDate, boolean triggeredTasks) throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getTasks(productId, objectType, objectId,afterDate,triggeredTasks);
	}

	public Date getCurrentServerTime() throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getCurrentServerTime();
	}

	public  String getServerTimeZoneID() throws SchedulerCheckedException{
		return SchedulerAPIClientManager.getInstance().getServerTimeZoneID();
	}

	public Vector<TaskVO> getRecentTasks(String productId, String objectType,
			String objectId, int maxResults) throws SchedulerCheckedException {
		// maxResults is passed unchanged; any limit on it is applied by the manager.
		return SchedulerAPIClientManager.getInstance().getRecentTasks(productId, objectType, objectId, maxResults);
	}

	public void updateStatus(StatusVO statusVo)
			throws SchedulerCheckedException{
		// Nothing is returned, so a failed update shows only as a thrown
		// SchedulerCheckedException.
		SchedulerAPIClientManager.getInstance().updateStatus(statusVo);
		
	}

	@Override
	public boolean sendTrigger(String triggerName) throws SchedulerCheckedException {
		// The boolean comes straight from the manager.
		return SchedulerAPIClientManager.getInstance().sendTrigger(triggerName);
	}

	@Override
	public boolean isSchedulerEnabled() throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().isSchedulerEnabled();
	}

	@Override
	public Vector<TaskVO> getTasksListeningForTrigger(String triggerName)
			throws SchedulerCheckedException {
		return SchedulerAPIClientManager.getInstance().getTasksListeningForTrigger(triggerName);
	}
}
