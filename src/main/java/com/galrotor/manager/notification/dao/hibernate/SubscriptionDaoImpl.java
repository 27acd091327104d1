/*
 * Hibernate implementation of subscription lookup: it resolves the per-user query by name and maps
 * the interface onto the SubscriptionImpl entity for the inherited base class operations.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.SubscriptionDao;
import com.galrotor.manager.notification.datamodel.Subscription;
import com.galrotor.manager.notification.datamodel.impl.SubscriptionImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.List;

public class SubscriptionDaoImpl extends BaseDaoImpl<Subscription, Long> implements SubscriptionDao {
    private final static String GET_SUBSCRIPTIONS_FOR_USER = "AlertSubscription.GetByUserId";

    @Override
    public List<Subscription> getUserSubscription(long userId) throws DbAccessException {
        // Binds userId as the only named parameter. DataAccessException is not caught here, so it
        // reaches the caller unwrapped rather than as DbAccessException.
        return (List<Subscription>) getHibernateTemplate().findByNamedQueryAndNamedParam(GET_SUBSCRIPTIONS_FOR_USER, new String[]{"userId"},
                new Object[]{userId});
    }

    @Override
    protected Class<? extends Subscription> getEntityClass() {
        return SubscriptionImpl.class;
    }
}
