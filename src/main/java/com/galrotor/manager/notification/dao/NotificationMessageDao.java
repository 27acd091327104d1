/*
 * Binds the generic base DAO to notification messages with Long keys and adds no methods.
 */
package com.galrotor.manager.notification.dao;

import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.utils.dao.BaseDao;

public interface NotificationMessageDao extends BaseDao<NotificationMessage, Long> {
}
