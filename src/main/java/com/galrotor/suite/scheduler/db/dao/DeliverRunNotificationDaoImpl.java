/*
 * Reads the DeliveredRunNotification records kept for one task notification within one run,
 * through a Hibernate Criteria query on the current session. When a data access error occurs, it
 * logs it and rethrows it as DbAccessException.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;
import com.galrotor.suite.scheduler.beans.DeliveredRunNotification;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;

public class DeliverRunNotificationDaoImpl extends BaseDaoImpl<DeliveredRunNotification, Long> implements
		DeliverRunNotificationDao {

	private Logger logger = Logger.getLogger(DeliverRunNotificationDaoImpl.class);

	/**
	 * Tells the generic base class which entity this DAO handles.
	 */
	@Override
	protected Class<? extends DeliveredRunNotification> getEntityClass() {
		return DeliveredRunNotification.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DeliveredRunNotification> getNotificationsAlreadySent(long taskNotificationId, long runId) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting All getNotificationsAlreadySent");
		}
		try {

			// getCurrentSession uses the session bound to the current context and does not open a
			// new one, so callers must run where such a session exists.
			Session session = getHibernateTemplate().getSessionFactory().getCurrentSession();
			Criteria criteria = session.createCriteria(DeliveredRunNotification.class);
			// Both restrictions are ANDed, so a row must match the notification id and the run id;
			// the strings must match the entity's mapped property names.
			criteria.add(Restrictions.eq("taskNotificationId", taskNotificationId));
			criteria.add(Restrictions.eq("runId", runId));

			// Returns an empty list when nothing matches.
			return criteria.list();

		} catch (DataAccessException dae) {
			logger.error("Error :", dae);
			// The method name passed here identifies the failing query in the wrapped exception.
			throw DbAccessException.sql("getNotificationsAlreadySent", dae);
		}

	}

}
