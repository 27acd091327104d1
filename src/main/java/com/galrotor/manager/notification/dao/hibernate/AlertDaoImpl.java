/*
 * Removes alerts that the named query "Alert.GetOlder" selects for a cut-off timestamp, and
 * removes each alert's email delivery rows first. purgeOlder loads the old alerts in one template
 * callback. It passes that list to deleteEmailNotification, which looks up and deletes the email
 * rows for each alert id through getEmailAlertByalertId, and only then deletes the alerts. Any
 * Spring DataAccessException raised on this path is logged and rethrown as DbAccessException.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.AlertDao;
import com.galrotor.manager.notification.datamodel.Alert;
import com.galrotor.manager.notification.datamodel.impl.AlertImpl;
import com.galrotor.manager.notification.datamodel.impl.EmailAlertImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class AlertDaoImpl extends BaseDaoImpl<Alert, Long> implements AlertDao {
    /**
     * Named-query keys looked up in the session's mapping metadata: the first is bound with
     * cutOffDate, the second with alertId, and both are read with list().
     */
    private static final String QUERY_REF_PURGE_OLDER_ENTRIES = "Alert.GetOlder";
    private static final String QUERY_REF_PURGE_EMAIL_OLDER_ENTRIES = "EmailAlert.alert.delete";

    /**
     * Remove all alerts entries passed a cut off date
     *
     * @param cutOffDate
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    @Override
    public void purgeOlder(final Date cutOffDate) throws DbAccessException {

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting All entries older than : [" + cutOffDate + "]");
        }
        try {
            HibernateTemplate template = getHibernateTemplate();

            // The query runs inside the template callback so it uses the template-managed session;
            // setTimestamp keeps the time-of-day part of cutOffDate rather than only the date.
            final List<Alert> olderAlertsList = (List<Alert>) template.execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException {
                    Query q = session.getNamedQuery(QUERY_REF_PURGE_OLDER_ENTRIES);
                    q.setTimestamp("cutOffDate", cutOffDate);
                    return q.list();
                }
            });
            //deleting all child email alerts first

            deleteEmailNotification(olderAlertsList, cutOffDate);
            // Runs after deleteEmailNotification so no email rows still refer to these alerts when
            // they go; an empty list deletes nothing and logs a count of 0.
            this.deleteAll(olderAlertsList);
            logger.info("Purged [" + olderAlertsList.size() + "] alerts older than cutOffDate [" + cutOffDate + "]");
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            // Failures from the alert query, the per-alert email lookups and either delete all end
            // up here, because all of them run inside this try block.
            throw DbAccessException.sql("purgeOlder", dae);
        }
    }

    //deletes email alert records for the old alerts.
    private void deleteEmailNotification(List<Alert> olderAlertsList, Date cutOffDate) {
        // One lookup and one delete per alert, so 3 old alerts mean 3 queries and 3 deleteAll
        // calls, each logged with its own count.
        for (Iterator iterator = olderAlertsList.iterator(); iterator.hasNext(); ) {
            Alert alert = (Alert) iterator.next();
            Long alertId = alert.getId();
            List<EmailAlertImpl> emailAlertByalertId = getEmailAlertByalertId(alertId);
            HibernateTemplate template = getHibernateTemplate();
            template.deleteAll(emailAlertByalertId);
            logger.info("Purged [" + emailAlertByalertId.size() + "] email alerts for the alert id [" + alertId + "]older than cutOffDate [" + cutOffDate + "]");
        }
    }

    /**
     * Returns the email alert rows for a single alert id, using the same callback pattern as
     * purgeOlder.
     */
    private List<EmailAlertImpl> getEmailAlertByalertId(final Long alertId) {
        HibernateTemplate template = getHibernateTemplate();

        return (List<EmailAlertImpl>) template.execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException {
                Query q = session.getNamedQuery(QUERY_REF_PURGE_EMAIL_OLDER_ENTRIES);
                q.setLong("alertId", alertId);
                return q.list();
            }
        });
    }

    @Override
    protected Class<? extends Alert> getEntityClass() {
        // Supplies the mapped implementation class to the inherited generic operations.
        return AlertImpl.class;
    }
}
