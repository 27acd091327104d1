/*
 * Reads and changes one user's SuiteAlert rows through Spring's HibernateTemplate, where each row
 * is keyed by a UserAlertMapId that pairs the user id with an alert id. Listing builds a Criteria
 * query filtered on id.userId, joins the alert and its message so sort keys can reach their
 * properties, and pages the result by start and count. The three counts and the two bulk updates
 * run named queries that bind a userId parameter. Every method logs Spring's DataAccessException
 * and wraps it in DbAccessException, so callers handle a single checked exception type.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.SuiteAlertDao;
import com.galrotor.manager.notification.datamodel.SuiteAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;
import com.galrotor.manager.notification.datamodel.impl.SuiteAlertImpl;
import com.galrotor.manager.utils.dao.hibernate.PagedBaseDaoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * DAO implementation for {@link SuiteAlert}
 */
public class SuiteAlertDaoImpl extends
		PagedBaseDaoImpl<SuiteAlert, UserAlertMapId> implements SuiteAlertDao {

	/**
	 * These are the names of queries declared in the Hibernate mapping and looked up at run time,
	 * so renaming one here needs the same change in the mapping.
	 */
	private static final String NAMED_QUERY_REF_DELETE_ALL_ALERT_FOR_USER = "SuiteAlert.DeleteAllForUser";

	private static final String NAMED_QUERY_REF_DELETE_SELECTED_ALERT_FOR_USER = "SuiteAlert.DeleteByIdsForUser";

	private static final String NAMED_QUERY_REF_GET_ALERT_IMPORTANT_UNREAD_COUNT_FOR_USER = "SuiteAlert.GetImportantUnreadCountForUser";

	private static final String NAMED_QUERY_REF_GET_ALERT_UNREAD_COUNT_FOR_USER = "SuiteAlert.GetUnreadCountForUser";

	private static final String NAMED_QUERY_REF_GET_ALERT_COUNT_FOR_USER = "SuiteAlert.GetCountForUser";

	private static final String NAMED_QUERY_REF_GET_ALERT_FOR_USER = "SuiteAlert.GetAlertForUser";

	private static final String NAMED_QUERY_REF_MARK_SELECTED_ALERT_READ_FOR_USER = "SuiteAlert.MarkAsReadByIdsForUser";

	@SuppressWarnings("unchecked")
	public List<SuiteAlert> getAlerts(long userId, int start, int count, Map<String, Boolean> sortCriteria) throws DbAccessException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Getting SuiteAlerts for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			DetachedCriteria c = DetachedCriteria.forClass(SuiteAlert.class);
			
			c.add(Restrictions.eq("id.userId", userId));
			
			// These aliases let sort keys use the alert and message prefixes; ordering on a
			// property of an association needs an alias for that association.
			c.createAlias("alert", "alert");
			c.createAlias("alert.message", "message");
			
			
			for (String sortProperty : sortCriteria.keySet()) {
		        Boolean sortPropertyOrder = sortCriteria.get(sortProperty);
		        // Each value must be non-null: true sorts that property ascending, and false sorts
		        // it descending, both ignoring case.
		        if (sortPropertyOrder.equals(true)) {
		            c.addOrder(Order.asc(sortProperty).ignoreCase());
		        } else {
		        	c.addOrder(Order.desc(sortProperty).ignoreCase());
		        }
			}
			// Using alert.id as the last tiebreaker gives rows with equal sort keys a fixed order,
			// so pages fetched with start 0 and then start 20 (count 20) neither repeat nor skip
			// rows.
			c.addOrder(Order.asc("alert.id"));
			
			// start becomes the first result index and count the maximum number of rows returned.
			return (List<SuiteAlert>) template.findByCriteria(c, start, count);
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getAlertsForUser", dae);
		}
	}

	public long getAlertCount(long userId) throws DbAccessException {
		if (logger.isDebugEnabled())
		{
			logger.debug("Getting SuiteAlerts count for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			// The count query yields one row holding a Long, and get(0) unboxes it into the return
			// value.
			return (Long) template.findByNamedQueryAndNamedParam(NAMED_QUERY_REF_GET_ALERT_COUNT_FOR_USER, "userId", userId).get(0);
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getAlertCount", dae);
		}
	}

	public long getUnreadCount(long userId) throws DbAccessException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Getting unread SuiteAlerts count for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			// This works like getAlertCount, but runs the unread-count query.
			return (Long) template.findByNamedQueryAndNamedParam(NAMED_QUERY_REF_GET_ALERT_UNREAD_COUNT_FOR_USER, "userId", userId).get(0);
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getUnreadCount", dae);
		}
	}

	public long getImportantUnreadCount(long userId) throws DbAccessException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Getting important unread SuiteAlerts count for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			return (Long) template.findByNamedQueryAndNamedParam(NAMED_QUERY_REF_GET_ALERT_IMPORTANT_UNREAD_COUNT_FOR_USER, "userId", userId).get(0);
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getImportantUnreadCount", dae);
		}
	}

	@Override
	protected Class<? extends SuiteAlert> getEntityClass() {
		// This is the concrete mapped type the base class's generic operations work on, not the
		// SuiteAlert interface.
		return SuiteAlertImpl.class;
	}

	public void deleteAllAlerts(final long userId) throws DbAccessException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Deleting all SuiteAlerts count for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			// The bulk delete runs in a session callback because executeUpdate needs a Session;
			// the callback returns the affected row count boxed as a Long, which is used only for
			// the debug log.
			Long result = (Long) template.execute(new HibernateCallback() {
				public Object doInHibernate(Session session)
						throws HibernateException {
					Query q = session.getNamedQuery(NAMED_QUERY_REF_DELETE_ALL_ALERT_FOR_USER);
					
					if (q != null) {
						q.setLong("userId", userId);
					}
					
					long result = q.executeUpdate();
					return result;
				}
				
			});
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Deleted all ["+result+"] SuiteAlerts for user : ["+userId+"]");
			}
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("deleteAllAlerts", dae);
		}
	}

	public void deleteAlerts(long userId, List<Long> alertIds) throws DbAccessException {
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Deleting selective SuiteAlerts for user: ["+userId+"]");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			// A null or empty list skips the database. Otherwise composite keys are built, so
			// userId 7 with alertIds [3, 5] becomes (7,3) and (7,5), and only that user's rows can
			// match.
			if (CollectionUtils.isNotEmpty(alertIds)) {
			
				List<UserAlertMapId> idsList = new ArrayList<UserAlertMapId>(alertIds.size());
				for (Long alertId : alertIds) { 
					idsList.add(new UserAlertMapId(userId,alertId));
				}
	
				Long result = (Long)(deleteAllById(idsList));
				
				if (logger.isDebugEnabled())
				{
					logger.debug("Deleted selected ["+result+"] SuiteAlerts for user : ["+userId+"]");
				}
			}
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("deleteSelectedAlerts", dae);
		}
	}

	public void markAlertsAsRead(final long userId, final List<Long> alertIds) throws DbAccessException {
		if (logger.isDebugEnabled())
		{
			logger.debug("Marking selective SuiteAlerts for user: ["+userId+"] as read");
		}
		
		try {
			HibernateTemplate template = getHibernateTemplate();
			
			// A null or empty list returns without running the update, which also avoids binding
			// an empty list to alertIds.
			if (CollectionUtils.isNotEmpty(alertIds)) {
			
				Long result = (Long) template.execute(new HibernateCallback() {
					public Object doInHibernate(Session session)
							throws HibernateException {
						Query q = session.getNamedQuery(NAMED_QUERY_REF_MARK_SELECTED_ALERT_READ_FOR_USER);
						
						if (q != null) {
							q.setLong("userId", userId);
							// setParameterList binds every id in the list to the single alertIds
							// parameter.
							q.setParameterList("alertIds", alertIds);
						}
						
						long result = q.executeUpdate();
						return result;
					}
					
				});
	
				
				if (logger.isDebugEnabled())
				{
					logger.debug("Marked selected ["+result+"] SuiteAlerts for user : ["+userId+"] as read");
				}
			} 
		}
		catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("markSelectedAlertsRead", dae);
		}		
	}
}
