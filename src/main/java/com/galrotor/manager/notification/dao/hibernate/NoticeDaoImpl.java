/*
 * Reads and deletes notices: lookup by application id and token, all notices, active notices with
 * or without paging and sorting, and removal by id list or by expiry cut-off. A notice counts as
 * active when its expiry date is later than the current time and its active flag is 1; both are
 * checked at the moment each call runs. Spring DataAccessException failures are logged and
 * rethrown as DbAccessException with an operation name.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.NoticeDao;
import com.galrotor.manager.notification.datamodel.Notice;
import com.galrotor.manager.notification.datamodel.impl.NoticeImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class NoticeDaoImpl extends BaseDaoImpl<Notice, Long> implements NoticeDao {
    /**
     * Public named-query keys; NAMED_QUERY_DELETE_OLD is read with list() to load expired notices,
     * which are then deleted as entities.
     */
    public static final String NAMED_QUERY_GET_BY_APP_TOKEN = "Notice.GetByAppToken";
    public static final String NAMED_QUERY_DELETE_BY_IDS = "Notice.DeleteByIds";
    public static final String NAMED_QUERY_GET_ACTIVE = "Notice.GetActive";
    public static final String NAMED_QUERY_DELETE_OLD = "Notice.GetOlder";

    @Override
    protected Class<? extends Notice> getEntityClass() {
        return NoticeImpl.class;
    }

    @Override
    public void deleteByIds(Collection<Long> noticeIds) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting Notices with Ids : [" + noticeIds + "]");
        }

        try {
            // A null collection is ignored without error; otherwise the base class deletes the
            // rows and the count it returns is logged.
            if (noticeIds != null) {
                long noticesDeletedCount = super.deleteAllById(noticeIds);
                logger.info("Deleted [" + noticesDeletedCount + "]");
            }
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getNoticeByAppToken", dae);
        }
    }

    @Override
    public List<Notice> getNotice(int applicationId, String appToken) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Notices for application : [" + applicationId + "], and token : [" + appToken + "]");
        }
        try {
            HibernateTemplate template = getHibernateTemplate();
            // The name array and the value array pair up by position, so appId is bound to
            // applicationId and appToken to appToken.
            return (List<Notice>) template.findByNamedQueryAndNamedParam(NAMED_QUERY_GET_BY_APP_TOKEN, new String[]{"appId", "appToken"}, new Object[]{applicationId, appToken});
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getNoticeByAppToken", dae);
        }
    }

    @Override
    public List<Notice> getNotice() throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting All Notices");
        }
        try {
            HibernateTemplate template = getHibernateTemplate();
            // Loads every notice, ignoring expiry date and active flag.
            return (List<Notice>) template.loadAll(getEntityClass());
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getNotice", dae);
        }
    }

    @Override
    public List<Notice> getActiveNotice() throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting All Active Notices");
        }
        try {
            // Uses the session bound to the current context rather than a template callback, so a
            // current session, typically from an open transaction, must exist when this runs.
            Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();

            Criteria criteria = currentSession.createCriteria(NoticeImpl.class);
            // Compared with the JVM clock at call time; a notice expiring at exactly that instant
            // is excluded because the test is strictly greater-than.
            criteria.add(Restrictions.gt("expiryDate", new Date()));
            criteria.add(Restrictions.eq("active", 1));
            return criteria.list();
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getNotice", dae);
        }
    }

    @Override
    public List<Notice> getActiveNotice(int start, int count, Map<String, Boolean> sortCriteria) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Getting All Active Notices");
        }

        try {
            getHibernateTemplate().getSessionFactory().getCurrentSession();
            // A DetachedCriteria is built without a session and attached when findByCriteria runs
            // it, which lets the template apply the paging bounds.
            DetachedCriteria criteria = DetachedCriteria.forClass(NoticeImpl.class);
            criteria.add(Restrictions.gt("expiryDate", new Date()));
            criteria.add(Restrictions.eq("active", 1));

            // Each map entry adds one case-insensitive order, and earlier entries take priority,
            // so precedence follows the map's iteration order. The map and each of its values must
            // be non-null: TRUE sorts ascending and FALSE sorts descending.
            for (String sortProperty : sortCriteria.keySet()) {
                Boolean sortPropertyOrder = sortCriteria.get(sortProperty);

                if (sortPropertyOrder.equals(Boolean.TRUE)) {
                    criteria.addOrder(Order.asc(sortProperty).ignoreCase());
                } else {
                    criteria.addOrder(Order.desc(sortProperty).ignoreCase());
                }
            }
            // start is the zero-based offset of the first row and count is the maximum number of
            // rows; start 20 with count 10 returns the 21st to 30th active notices in the chosen
            // order.
            return (List<Notice>) getHibernateTemplate().findByCriteria(criteria, start, count);
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getNotice", dae);
        }
    }

    @Override
    public void purgeOlder(final Date cutOffDate) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting All entries expired before : [" + cutOffDate + "]");
        }
        try {
            HibernateTemplate template = getHibernateTemplate();

            // Expired notices are loaded first and deleted as entities, so each removal goes
            // through the session rather than through a bulk statement.
            final List<Notice> oldNoticeList = (List<Notice>) template.execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException {
                    Query q = session.getNamedQuery(NAMED_QUERY_DELETE_OLD);
                    q.setTimestamp("cutOffDate", cutOffDate);
                    return q.list();
                }
            });
            this.deleteAll(oldNoticeList);
            // The logged count is the size of the loaded list; when nothing has expired, nothing
            // is deleted and the log shows 0.
            logger.info("Purged [" + oldNoticeList.size() + "] notices which were expired before cutOffDate [" + cutOffDate + "]");
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("purgeOlder", dae);
        }

    }
}
