/*
 * Defines TaskNotification persistence on top of the generic Long-keyed BaseDao: listing all or
 * active notifications, a paged per-partition and per-task listing with a matching count,
 * reserving a notification for processing with a boolean outcome, marking one queued, saving, and
 * bulk deletion by id.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.dao.BaseDao;
import com.galrotor.suite.scheduler.beans.TaskNotification;

import java.util.List;
import java.util.Map;

public interface TaskNotificationDao extends BaseDao<TaskNotification, Long> {
	
	public List<TaskNotification> getAllTaskNotifications() throws DbAccessException;

	public List<TaskNotification> getActiveTaskNotifications() throws DbAccessException;
	
	public boolean reserveForProcessing(TaskNotification notification)  throws DbAccessException;

	public List<TaskNotification> getAllTaskNotifications(long partitionId, long taskId, int startIndex, int numResults, Map<String, Boolean> sortCriteria)
			throws DbAccessException;
	
	public void markAsQueued(TaskNotification notification)  throws DbAccessException;

	public void deleteTaskNotifications(long[] ids) throws DbAccessException;
	
	public void saveOrUpdate(TaskNotification taskNotification);

	public int getTaskNotificationsCount(long partitionId, long taskId) throws DbAccessException;

}
