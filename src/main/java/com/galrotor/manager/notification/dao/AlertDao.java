package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.utils.dao.BaseDao;

import java.util.Date;

/**
 * Alert rows keyed by a Long id. Email alerts reference these rows, so purging has to clear those
 * children first.
 */
public interface AlertDao extends BaseDao<Alert, Long> {
    /**
     * Remove all alerts entries passed a cut off date
     * 
     * @param cutOffDate
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    public void purgeOlder(Date cutOffDate) throws DbAccessException;
}
