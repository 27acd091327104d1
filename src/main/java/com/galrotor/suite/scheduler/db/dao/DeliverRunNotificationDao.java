package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.dao.BaseDao;
import com.galrotor.suite.scheduler.beans.DeliveredRunNotification;

import java.util.List;

/**
 * Keeps a record of which notifications have already gone out for each task run, so a run does not
 * notify twice.
 */
public interface DeliverRunNotificationDao extends BaseDao<DeliveredRunNotification, Long>{

	/**
	 * Get all notifications already sent for a particular task's run
	 * @param taskNotificationId
	 * @param runId
	 * @return the notifications already delivered
	 * @throws DbAccessException
	 */
	List<DeliveredRunNotification> getNotificationsAlreadySent(long taskNotificationId, long runId) throws DbAccessException;

}
