package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.SuiteAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;
import com.galrotor.manager.utils.dao.PagedBaseDao;

import java.util.List;
import java.util.Map;

/**
 * Per-user suite alerts with paging. Every delete and mark-read call is scoped by userId.
 */
public interface SuiteAlertDao extends PagedBaseDao<SuiteAlert, UserAlertMapId> {

    /**
     * @param userId
     * @param start
     * @param count
     * @param sortCriteria
     * @return alerts for a user
     */
    public List<SuiteAlert> getAlerts(long userId, int start, int count, Map<String, Boolean> sortCriteria)
            throws DbAccessException;

    /**
     * @param userId
     * @throws DbAccessException
     */
    public void deleteAllAlerts(long userId) throws DbAccessException;

    /**
     * @param userId
     * @return alert count for a user
     * @throws DbAccessException
     */
    public long getAlertCount(long userId) throws DbAccessException;

    /**
     * @param userId
     * @return unread alert count for a user
     * @throws DbAccessException
     */
    public long getUnreadCount(long userId) throws DbAccessException;

    /**
     * @param userId
     * @return important unread alert count for a user
     * @throws DbAccessException
     */
    public long getImportantUnreadCount(long userId) throws DbAccessException;

    /**
     * Deletes a selected set of alerts instead of all
     *
     * @param userId
     * @param alertIds collection of alerts to be deleted
     * @throws DbAccessException
     */
    public void deleteAlerts(long userId, List<Long> alertIds) throws DbAccessException;

    /**
     * marks the alert as read
     *
     * @param userId
     * @param alertIds
     * @throws DbAccessException
     */
    public void markAlertsAsRead(long userId, List<Long> alertIds) throws DbAccessException;
}
