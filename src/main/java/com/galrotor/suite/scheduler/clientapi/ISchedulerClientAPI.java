package com.galrotor.suite.scheduler.clientapi;

import com.galrotor.suite.scheduler.clientapi.vo.GroupVO;
import com.galrotor.suite.scheduler.clientapi.vo.StatusVO;
import com.galrotor.suite.scheduler.clientapi.vo.TaskVO;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;

import java.util.Date;
import java.util.Vector;

/**
 * Client-side scheduler operations. Every call can fail with SchedulerCheckedException.
 */
public interface ISchedulerClientAPI {

	/**
	 * Reports whether the scheduler is enabled, so callers can check before creating or triggering
	 * tasks.
	 */
	public boolean isSchedulerEnabled() throws SchedulerCheckedException;

	/**
	 * This method will create new task
	 * @param taskVo
	 * @return created taskvo
	 * @throws SchedulerCheckedException
	 */
	public TaskVO createTask( TaskVO taskVo) throws SchedulerCheckedException;

	
    /**
     * This method will send a trigger to scheduler
     * @param trigger
     * @return result of sending the trigger
     * @throws SchedulerCheckedException 
     */
    public boolean sendTrigger(String trigger) throws SchedulerCheckedException;
  
	/**
	 * This method will update the task
	 * @param taskVo
	 * @return updated taskvo
	 * @throws SchedulerCheckedException
	 */
	public TaskVO updateTask( TaskVO taskVo) throws SchedulerCheckedException;
	
	
	/**
	 * This method will return all groups for a product and its object.
	 * @param productId
	 * @param objectType
	 * @return list of groupVo
	 * @throws SchedulerCheckedException
	 */
	 public Vector<GroupVO> getGroups(String productId, String objectType) throws SchedulerCheckedException ;
	
	 /**
	  * This method will return the task
	  * @param taskId
	  * @return taskvo
	  * @throws SchedulerCheckedException
	  */
	public TaskVO getTask(long taskId) throws SchedulerCheckedException;

	/**
	 * This method will return vector of tasks based on the taskIds.
	 * @param taskIds
	 * @return list of the tasks
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(long taskIds[]) throws SchedulerCheckedException;
	
	/**
	 * This method will return vector of tasks for the productid, objecttype and objectid
	 * @param productId
	 * @param objectType
	 * @param objectId
	 * @return vector of tasks
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(String productId, String objectType,
			String objectId) throws SchedulerCheckedException;
	
	/**
	 * This method will return vector of tasks for the product, objectType,
			 * objectId and which are scheduled after the specified time
	 * @param productId
	 * @param objectType
	 * @param objectId
	 * @param afterDate
	 * @return Vector of tasks for given time range specified
	 * @throws SchedulerCheckedException
	 */
	public Vector<TaskVO> getTasks(String productId, String objectType, String objectId, Date afterDate) throws SchedulerCheckedException;

	
	/**
	 * Same as the afterDate overload plus a triggeredTasks flag. The implementation's
	 * afterDate-only overload passes false for this flag.
	 */
	public Vector<TaskVO> getTasks(String productId, String objectType, String objectId, Date afterDate, boolean triggeredTasks) throws SchedulerCheckedException;

	/**
	 * Returns tasks for the product, object type and object id, limited by maxResults.
	 */
	public Vector<TaskVO> getRecentTasks(String productId, String objectType, String objectId, int maxResults) throws SchedulerCheckedException;
	
	
	/**
	 * This method will delete the task
	 * @param taskid
	 * @throws SchedulerCheckedException
	 */
	public void deleteTask(long taskid) throws SchedulerCheckedException;
	
	
	/**
	 * this method will delete the multiple tasks based on the taskIds.
	 * @param taskIds
	 * @throws SchedulerCheckedException
	 */
	public void deleteTasks(long[] taskIds) throws SchedulerCheckedException;
	
	/**
	 * This method will return the current time on the server.
	 * @return date
	 * @throws SchedulerCheckedException
	 */
	public Date getCurrentServerTime() throws SchedulerCheckedException;
	
	/**
	 * This method will return the timezone id of the server.
	 * @return timezone id
	 * @throws SchedulerCheckedException
	 */
	public String getServerTimeZoneID() throws SchedulerCheckedException;
	
	/**
	 * This method will update the status for a particular task.
	 * 
	 * @param statusVo
	 * @throws SchedulerCheckedException
	 */
	public void updateStatus(StatusVO statusVo)
			throws SchedulerCheckedException;
	
  /**
   * This method will return all the tasks which are listening for the trigger
   * @param triggerName
   * @return vector of tasks
   * @throws SchedulerCheckedException
   */
  public Vector<TaskVO> getTasksListeningForTrigger(String triggerName) throws SchedulerCheckedException;
  
}
