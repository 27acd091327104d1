/*
 * Hibernate implementation of the notification message DAO: all behaviour comes from the base
 * class, and the override only maps the interface onto the NotificationMessageImpl entity.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.notification.dao.NotificationMessageDao;
import com.galrotor.manager.notification.datamodel.NotificationMessage;
import com.galrotor.manager.notification.datamodel.impl.NotificationMessageImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

public class NotificationMessageDaoImpl extends BaseDaoImpl<NotificationMessage, Long> implements NotificationMessageDao {
    @Override
    protected Class<? extends NotificationMessage> getEntityClass() {
        return NotificationMessageImpl.class;
    }
}
