/*
 * Extends the generic base DAO for subscriptions keyed by Long with one lookup of every
 * subscription that belongs to a given user.
 */
package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.Subscription;
import com.galrotor.manager.utils.dao.BaseDao;

import java.util.List;

public interface SubscriptionDao extends BaseDao<Subscription, Long> {

    public List<Subscription> getUserSubscription(long userId) throws DbAccessException;
}
