package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.utils.dao.BaseDao;

/**
 * Alert types are looked up by the pair of name and numeric application id.
 */
public interface AlertTypeDao extends BaseDao<AlertType, Long> {
    /**
     * Return the alert type matching name and application or null
     *
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    public AlertType getAlertType(String name, int application) throws DbAccessException;

    /**
     * Return the alert type matching name and application or an empty instance initialized with name and app id
     * This is useful if we need to create new alert type entry for undefined notification types.
     *
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    public AlertType getOrCreateAlertType(String name, int application) throws DbAccessException;

}
