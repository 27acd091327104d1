/*
 * Stores, loads, updates, deletes, searches, counts and archives audit events through Hibernate,
 * turning caught failures into DbAccessException with an operation label. Plain CRUD goes through
 * Spring's HibernateTemplate. The search and count methods either build a Criteria query or run
 * caller-supplied HQL, native SQL or named queries. A Criteria query filters by event type, date
 * range and, for users who are not platform admins, their own partition. The supplied queries get
 * their named parameters bound from the same kind of arguments. Date bounds arrive as strings and
 * are parsed by one shared formatter, and methods using currentSession() depend on a session bound
 * to the calling context, whereas deleteAllAuditEvents opens and closes its own session.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.dao.AuditEventDao;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.security.datamodel.impl.AuditEventImpl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * {@link AuditEvent} entity dao which implements the 'AuditEventDao' interface
 * and which holds the functionality for CRUD operations on database table for
 * 'AuditEvent' entity
 */
public class AuditEventDaoImpl extends HibernateDaoSupport implements AuditEventDao {

    /** Logger for this class */
    private static final Logger logger = Logger.getLogger(AuditEventDaoImpl.class);

    /**
     * Operation labels handed to DbAccessException.sql together with the cause when the matching
     * method fails; the query and count methods pass their label as a string literal instead.
     */
    private static final String GET_AUDITEVENT_BY_ID = "getAuditEventById";

    private static final String ADD_AUDITEVENT = "addAuditEvent";

    private static final String EDIT_AUDITEVENT = "editauditEvent";

    private static final String DELETE_AUDITEVENT = "deleteAuditEvent";

    private static final String DELETE_ALL_AUDITEVENTS = "deleteAllAuditEvents";

    /**
     * Shared by the search and count methods to parse start and end bounds written as
     * year-month-day followed by hour:minute:second; text without the time part fails and surfaces
     * as a ParseException. SimpleDateFormat keeps parse state in the instance, so the override
     * synchronizes the two-argument parse, which the one-argument parse called throughout this
     * class delegates to, letting concurrent calls share this one static object.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        @Override
        public synchronized Date parse(String source, ParsePosition pos) {
            return super.parse(source, pos);
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.security.dao.AuditEventDao#getAuditEvent(long)
     */
    @SuppressWarnings("deprecation")
    public AuditEvent getAuditEvent(long auditEventId) throws DbAccessException {
        // The guard keeps the message string from being concatenated when trace logging is off;
        // every method here opens with the same pattern.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpo.getAuditEvent(" + auditEventId + ")...");
        }
        try {
            // HibernateTemplate.get looks the row up by primary key and returns null, not an
            // exception, when no event has that id; a Spring DataAccessException from the lookup
            // is logged and rethrown wrapped under the getAuditEventById label.
            return (AuditEvent) getHibernateTemplate().get(AuditEventImpl.class, new Long(auditEventId));
        } catch (DataAccessException dae) {
            logger.error("Exception getting audit event, cause: " + dae.getMessage());
            throw DbAccessException.sql(GET_AUDITEVENT_BY_ID, dae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.security.dao.AuditEventDao#getAllAuditEvents()
     */
    @SuppressWarnings("unchecked")
    public List<AuditEvent> getAllAuditEvents() throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpo.getAllAuditEvents()...");
        }
        try {
            // loadAll returns every persisted AuditEventImpl with no filtering or ordering, so the
            // result grows with the table; copying into a new ArrayList gives callers a list typed
            // to the AuditEvent interface.
            List<AuditEventImpl> auditList = getHibernateTemplate().loadAll(
                    AuditEventImpl.class);
            return new ArrayList<AuditEvent>(auditList);
        } catch (DataAccessException dae) {
            logger.error("Exception getting all audit events, cause: " + dae.getMessage());
            throw DbAccessException.sql("Error getting all AuditEvents", dae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.security.dao.AuditEventDao#addAuditEvent(com.galrotor
     * .manager.security.datamodel.AuditEvent)
     */
    public void addAuditEvent(AuditEvent newAuditEvent) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.addAuditEvent(" + newAuditEvent + ")..."
            );
        }
        try {
            // save returns the generated identifier, which is cast to Long and unboxed here;
            // writing it back with setId lets the caller read the new id from the same object it
            // passed in.
            long id = (Long) getHibernateTemplate().save(newAuditEvent);
            newAuditEvent.setId(id);
        } catch (DataAccessException dae) {
            logger.error("Exception adding audit event, cause: " + dae.getMessage());
            throw DbAccessException.sql(ADD_AUDITEVENT, dae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.security.dao.AuditEventDao#editAuditEvent(com.
     * unica.manager.security.datamodel.AuditEvent)
     */
    public void editAuditEvent(AuditEvent auditEvent) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.editAuditEvent(: " +
                        auditEvent + ")");
        }
        try {
            // update attaches the given instance to the session as persistent so its state is
            // written as an UPDATE when the session flushes; the instance therefore needs the id
            // it received from an earlier save or load.
            getHibernateTemplate().update(auditEvent);
        } catch (DataAccessException dae) {
            logger.error("Exception editing audit event, cause: " + dae.getMessage());
            throw DbAccessException.sql(EDIT_AUDITEVENT, dae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.security.dao.AuditEventDao#deleteAuditEvent(long)
     */
    @SuppressWarnings("deprecation")
    public void deleteAuditEvent(long auditEventId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.deleteAuditEvent(" + auditEventId + ")..."
            );
        }
        // The event is fetched first because HibernateTemplate.delete takes an entity rather than
        // an id; a failure in this lookup is raised by getAuditEvent under its own label, since it
        // happens outside the try block below.
        AuditEvent auditEvent = getAuditEvent(auditEventId);
        try {
            getHibernateTemplate().delete(auditEvent);
            logger.debug("AuditEvent deleted: " + auditEventId);
        } catch (DataAccessException dae) {
            logger.error("Exception deleting audit event, cause: " + dae.getMessage());
            throw DbAccessException.sql(DELETE_AUDITEVENT, dae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.galrotor.manager.security.dao.AuditEventDao#deleteAllAuditEvents()
     */
    public void deleteAllAuditEvents() throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.deleteAllAuditEvents()...");
        }
        Transaction transaction = null;
        Session session = null;
        try {
            // A fresh session is opened from the factory instead of using the context-bound one,
            // so this method owns both the session and its transaction and has to commit and close
            // them itself.
            session = getSessionFactory().openSession();
            transaction = session.beginTransaction();
            // A bulk HQL delete runs as a single statement against the table without loading any
            // entities, so instances already held in other sessions are not changed by it.
            Query query = session.createQuery("delete from AuditEventImpl");
            query.executeUpdate();
            // Commit makes the bulk delete permanent; the session is closed right after, before
            // the finally block checks it again.
            transaction.commit();
            session.close();
            logger.debug("All AuditEvent(s) deleted");
        } catch (DataAccessException dae) {
            logger.error("Exception deleting audit event, cause: " + dae.getMessage());
            // On failure the transaction is rolled back before the session is closed, so the table
            // keeps all its rows.
            if (transaction != null) {
                transaction.rollback();
            }
            if (session != null && session.isOpen()) {
                session.close();
            }
            throw DbAccessException.sql(DELETE_ALL_AUDITEVENTS, dae);
        } finally {
            // Runs on every exit path; the isOpen check skips the close when the success path or
            // the catch block has already closed the session.
            if (session != null && session.isOpen()) {
                session.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.security.dao.AuditEventDao#
     * getAuditEventsByTypeAndDate(java.lang.Integer, java.lang.Integer,
     * java.util.List, java.util.Map, java.lang.String, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<AuditEvent> getAuditEventsByTypeAndDate(
            Integer firstResult,
            Integer pageSize,
            List<Integer> eventTypes,
            Map<String, Boolean> sortCriteria,
            String startDate,
            String endDate) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsByTypeAndDate(" +
                        firstResult + "," + pageSize + "," + eventTypes + "," +
                        sortCriteria + "," + startDate + "," + endDate + ")...");
        }
        // Starts as an empty list so the debug log and the return have a value; it is replaced by
        // the query result.
        List<AuditEvent> eventList = new java.util.ArrayList<AuditEvent>();
        try {
            // A DetachedCriteria is built without a session and later executed by
            // HibernateTemplate; each restriction added to it narrows the result, since Criteria
            // joins restrictions with AND.
            DetachedCriteria criteria = DetachedCriteria
                    .forClass(AuditEventImpl.class);
            
            // A null or empty type list adds no type restriction, so events of all types are
            // returned.
            if (eventTypes != null && !eventTypes.isEmpty()) {
                criteria.add(Restrictions.in("type", eventTypes));
            }
            
            // Non-platform admins only see audit events of their own partition
            AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
            // Platform admins skip this block and see every partition. Any other user gets an IN
            // restriction on partition: for a user in partition 7 whose type list contains 22, the
            // list becomes 7 and -2, and without 22 it is just 7.
            if (!affUser.isPlatformAdmin()) {
                List<Long> partitionList = new ArrayList<Long>();
                partitionList.add(affUser.getUserPartitionId());

                // event type 22 is also shown from partition -2
                if (eventTypes != null && eventTypes.contains(22)) {
                    partitionList.add(-2L);
                }

                criteria.add(Restrictions.in("partition", partitionList));
            }
            
            // Both bounds are inclusive. When only one string is non-empty, a single open-ended
            // bound is applied, and when neither is, dates are not filtered. A malformed string
            // ends in the ParseException handler.
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                criteria.add(Restrictions.and(Restrictions.ge("date", dateFormat.parse(startDate)), Restrictions.le("date", dateFormat.parse(endDate))));
            } else if (StringUtils.isNotEmpty(startDate)) {
                criteria.add(Restrictions.ge("date", dateFormat.parse(startDate)));
            } else if (StringUtils.isNotEmpty(endDate)) {
                criteria.add(Restrictions.le("date", dateFormat.parse(endDate)));
            }
            // Orders are added in the map's iteration order, which sets the sort priority, so a
            // LinkedHashMap keeps the caller's sequence; keys must be property names of
            // AuditEventImpl.
            if (sortCriteria != null && !sortCriteria.isEmpty()) {
                for (String sortProperty : sortCriteria.keySet()) {
                    Boolean sortPropertyOrder = sortCriteria.get(sortProperty);
                    // Values must be non-null because equals is called on them; TRUE sorts that
                    // property ascending and any other value descending, both ignoring case.
                    if (sortPropertyOrder.equals(Boolean.TRUE)) {
                        criteria.addOrder(Order.asc(sortProperty).ignoreCase());
                    } else {
                        criteria.addOrder(Order.desc(sortProperty).ignoreCase());
                    }
                }
            }

            logger.debug("Now retrieving records using specified criteria...");
            // Paging needs both arguments; if either is null, every matching row is returned.
            // Spring's findByCriteria applies firstResult only when it is zero or more and
            // maxResults only when it is above zero, so a pageSize of 0 also returns all remaining
            // rows.
            if (pageSize == null || firstResult == null) {
                eventList = (List<AuditEvent>) getHibernateTemplate().findByCriteria(criteria);

            } else {
                eventList = (List<AuditEvent>) getHibernateTemplate().findByCriteria(criteria, firstResult, pageSize);

            }

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records by Type. Cause:  " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql(
                    "getAuditEventsByTypeAndDate", dae);
        } catch (ParseException parseEx) {
            // In this try block, ParseException can only come from the date strings; it is wrapped
            // under the same label as query failures so callers deal with one exception type.
            logger.error("Exception while retrieving the audit event records by Type. Cause:  " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql(
                    "getAuditEventsByTypeAndDate", parseEx);
        }
        logger.debug("Event List returned by type and date: " + eventList);
        return eventList;

    }

    /*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsByHQL(String, java.lang.Integer,
	 * java.lang.Integer, java.util.List, java.lang.String, java.lang.String, java.util.List)
	 */
    @SuppressWarnings("unchecked")
    public List<AuditEvent> getAuditEventsByHQL(
            String hqlQuery,
            Integer firstResult,
            Integer pageSize,
            List<Integer> eventTypes,
            String startDate,
            String endDate,
            List<Long> partitionList) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsByHQL(" + hqlQuery +
                    "," + firstResult + "," + pageSize + "," + eventTypes +
                    "," + startDate + "," + endDate + ")...");
        }
        List<AuditEvent> eventList = new java.util.ArrayList<AuditEvent>();
        try {
            // The caller's HQL must declare the named parameters this method binds: :type and
            // :partition when those lists are non-empty, and :startDate and :endDate for whichever
            // date strings are non-empty. Hibernate rejects a bind to a name the query lacks and
            // fails at execution when a declared parameter is left unbound, so query text and
            // arguments must agree. currentSession() needs a session bound to the current context.
            Query query = currentSession().createQuery(hqlQuery);

            if (eventTypes != null && !eventTypes.isEmpty()) {
                query.setParameterList("type", eventTypes);
            }

            // No partition restriction is derived from the logged-in user here; the caller's
            // partition list is bound exactly as given.
            if (partitionList != null && !partitionList.isEmpty()) {
                query.setParameterList("partition", partitionList);
            }
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                // setTimestamp returns the same query object, so the reassignment only chains the
                // calls; each bound value is the parsed Date, not the original string.
                query = query.setTimestamp("startDate", dateFormat.parse(startDate)).setTimestamp(
                        "endDate", dateFormat.parse(endDate));
            } else if (StringUtils.isNotEmpty(startDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate));
            } else if (StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("endDate", dateFormat.parse(endDate));
            }

            logger.debug("Now retrieving records using specified HQL query...");
            // Paging is applied only when both values are present and not negative; otherwise the
            // query returns every matching row.
            if (pageSize != null && firstResult != null && firstResult >= 0 &&
                    pageSize >= 0) {
                query.setFirstResult(firstResult);
                query.setMaxResults(pageSize);
            }
            // list() runs the query and returns whatever the HQL selects, so the select must yield
            // audit event entities for the unchecked cast to hold when callers read the elements.
            eventList = query.list();

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql("getAuditEventsByHQL", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql("getAuditEventsByHQL", parseEx);
        }
        logger.debug("Event List returned by type and date: " + eventList);
        return eventList;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsCount(
     * java.util.List, java.lang.String, java.lang.String)
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public Long getAuditEventsCount(
            List<Integer> eventTypes, String startDate, String endDate) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsCountByTypeAndDate(," +
                        eventTypes + "," + startDate + "," + endDate + ")...");
        }

        // Starts at zero so an empty result gives a count of 0 rather than null.
        Long totalCount = 0L;

        try {
            DetachedCriteria criteria = DetachedCriteria
                    .forClass(AuditEventImpl.class);

            if (eventTypes != null && !eventTypes.isEmpty()) {
                criteria.add(Restrictions.in("type", eventTypes));
            }
            
            // Non-platform admins only see audit events of their own partition
            AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
            // The partition restriction is built the same way as in getAuditEventsByTypeAndDate,
            // so for the same user, types and dates the count covers the same rows that method
            // would return unpaged.
            if (!affUser.isPlatformAdmin()) {
                List<Long> partitionList = new ArrayList<Long>();
                partitionList.add(affUser.getUserPartitionId());
                
                // event type 22 is also counted from partition -2
                if (eventTypes != null && eventTypes.contains(22)) {
                    partitionList.add(-2L);
                }
                
                criteria.add(Restrictions.in("partition", partitionList));
            }
            
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                criteria.add(Restrictions.and(
                    Restrictions.ge("date", dateFormat.parse(startDate)),
                    Restrictions.le("date", dateFormat.parse(endDate))));

            } else if (StringUtils.isNotEmpty(startDate)) {
                criteria.add(Restrictions.ge("date", dateFormat.parse(startDate)));
            } else if (StringUtils.isNotEmpty(endDate)) {
                criteria.add(Restrictions.le("date", dateFormat.parse(endDate)));
            }

            // The rowCount projection turns the query into a count, which normally comes back as
            // one row holding a number. Each row's text is parsed as a long and added to the
            // total, so a single row of 42 gives 42.
            criteria.setProjection(Projections.rowCount());
            List list = getHibernateTemplate().findByCriteria(criteria);

            if (list != null && !list.isEmpty()) {
                for (Object object : list) {
                    totalCount += Long.valueOf(object.toString());
                }
            }

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the count of audit event records by Type and date. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql(
                    "getAuditEventsCount", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the count of audit event records by Type and date. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql(
                    "getAuditEventsCount", parseEx);
        }
        logger.debug("Total count of audit events by type and date is: " + totalCount);
        return totalCount;
    }

    /*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsCountByHQL(String, java.util.List,
	 * java.lang.String, java.lang.String, java.util.List)
	 */
    public Long getAuditEventsCountByHQL(
            String hqlQuery,
            List<Integer> eventTypes,
            String startDate,
            String endDate, List<Long> partitionList) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsCountByHQL(" +
                    hqlQuery + "," + eventTypes +
                    "," + startDate + "," + endDate + ")...");
        }
        Long totalCount = 0L;
        try {
            // Expects HQL whose select yields whole numbers, such as a count, with the same
            // parameter binding rules as getAuditEventsByHQL. Every returned row is summed, so a
            // grouped count returning 3 and 5 gives 8. A row whose text is not a whole number
            // throws NumberFormatException, which neither catch block handles.
            Query query = currentSession().createQuery(hqlQuery);
            if (eventTypes != null && !eventTypes.isEmpty()) {
                query.setParameterList("type", eventTypes);
            }
            if (partitionList != null && !partitionList.isEmpty()) {
                query.setParameterList("partition", partitionList);
            }
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate)).setTimestamp(
                        "endDate", dateFormat.parse(endDate));
            } else if (StringUtils.isNotEmpty(startDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate));
            } else if (StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("endDate", dateFormat.parse(endDate));
            }
            logger.debug("Now retrieving records using specified HQL query...");
            List list = query.list();
            if (list != null && !list.isEmpty()) {
                for (Object object : list) {
                    totalCount += Long.valueOf(object.toString());
                }
            }

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql(
                    "getAuditEventsCountByHQL", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql(
                    "getAuditEventsCountByHQL", parseEx);
        }
        logger.debug("Total count of audit events by type and date is: " + totalCount);
        return totalCount;
    }

	/**
	 *
	 * @see com.galrotor.manager.security.dao.AuditEventDao#backupAuditData(java.util.Date)
	 */
    public Long backupAuditData(Date tillDate) throws DbAccessException {
        // Moves events dated at or before tillDate into the table mapped by AuditEventBackupImpl
        // and then deletes them from the live table.
        Transaction tx = null;
        // These are overwritten before the return; if a statement fails, the exception is
        // rethrown, so a returned value is always a real count.
        Long rowsDeleted = -1L, rowsInserted = -1L;
        // INSERT ... SELECT copies the rows inside the database, column for column and keeping the
        // original ids, so the backup entity must map these same property names.
        String backupHql = "INSERT INTO AuditEventBackupImpl (id, event, description, type, hostName, browser, request, userName, date, severity, partition) "
                + " SELECT  a.id, a.event, a.description, a.type, a.hostName, a.browser, a.request, a.userName, a.date, a.severity, a.partition "
				+ " FROM AuditEventImpl a " + " WHERE a.date <= :auditDate ";
        String deleteHql = "DELETE AuditEventImpl a WHERE a.date <= :auditDate";
        try {
            Session session = currentSession();
            // Both statements use the same inclusive cutoff and run in one transaction, so either
            // the copy and the delete are both committed or, after a rollback, neither is. The
            // copy runs first, so rows are removed only after they have been written to the
            // backup.
            Query query = session.createQuery(backupHql);
			query.setTimestamp("auditDate", tillDate);
            tx = session.beginTransaction();
            rowsInserted = (long) query.executeUpdate();
            Query deleteQuery = session.createQuery(deleteHql);
			deleteQuery.setTimestamp("auditDate", tillDate);
            rowsDeleted = (long) deleteQuery.executeUpdate();
            tx.commit();
            logger.debug("Inserted count : " + rowsInserted );
            logger.debug("Deleted count : " + rowsDeleted );
            // Only the inserted count is returned to the caller; the deleted count is logged at
            // debug level.
            return rowsInserted;
        } catch (Exception e) {
			// Any exception lands here, including one thrown before the transaction began;
			// rollback runs only when a transaction was started and is still active, and the cause
			// is then wrapped.
			if (tx != null && tx.isActive()) {
                tx.rollback();
            }
			logger.error("Error backing up Audit data executing backup till Date  : " + tillDate, e);
            throw DbAccessException.sql("backupAuditData", e);
        }
    }

    /*
    *  (non-Javadoc)
    *
    * @see com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsBySQL(java.lang.String, java.lang.Integer, java.lang.Integer,
    *      java.util.List, java.lang.String, java.lang.String, java.util.List)
    */
    @SuppressWarnings({"unchecked"})
    public List<AuditEvent> getAuditEventsBySQL(
            String sqlQuery,
            Integer firstResult,
            Integer pageSize,
            List<Integer> eventTypes,
            String startDate,
            String endDate,
            List<Long> partitionList) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsBySQL(" + sqlQuery +
                    "," + firstResult + "," + pageSize + "," + eventTypes +
                    "," + startDate + "," + endDate + ")...");
        }
        List<AuditEvent> eventList = new java.util.ArrayList<AuditEvent>();
        try {
            // Native SQL with addEntity maps each result row onto AuditEventImpl, so the select
            // must return that entity's columns. The type list is bound with no null or empty
            // check, so the SQL must declare :type and callers must supply the list.
            Query query = currentSession().createSQLQuery(sqlQuery).addEntity(AuditEventImpl.class).setParameterList("type", eventTypes);
            if (partitionList != null && !partitionList.isEmpty()) {
                query.setParameterList("partition", partitionList);
            }
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate)).setTimestamp(
                        "endDate", dateFormat.parse(endDate));
            } else if (StringUtils.isNotEmpty(startDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate));
            } else if (StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("endDate", dateFormat.parse(endDate));
            }

            logger.debug("Now retrieving records using specified SQL query...");
            // Same paging rule as getAuditEventsByHQL: both values present and not negative,
            // otherwise all matching rows are returned.
            if (pageSize != null && firstResult != null && firstResult >= 0 && pageSize >= 0) {
                query.setFirstResult(firstResult);
                query.setMaxResults(pageSize);
            }
            eventList = query.list();

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records using specified SQL query. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql("getAuditEventsBySQL", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the audit event records using specified SQL query. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql("getAuditEventsBySQL", parseEx);
        }
        logger.debug("Event List returned by type and date: " + eventList);
        return eventList;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsCountBySQL(String, java.util.List, java.lang.String, java.lang.String, java.util.List)
     */
    public Long getAuditEventsCountBySQL(
            String sqlQuery,
            List<Integer> eventTypes,
            String startDate,
            String endDate, List<Long> partitionList) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsCountBySQL(" +
                    sqlQuery + "," + eventTypes +
                    "," + startDate + "," + endDate + ")...");
        }
        Long totalCount = 0L;
        try {
            // Without addEntity, rows come back as scalar values, so the SQL must select one
            // number per row; these are summed as in getAuditEventsCountByHQL. :type is always
            // bound, while :partition is bound only when the list is non-empty.
            Query query = currentSession().createSQLQuery(sqlQuery).setParameterList("type", eventTypes);
            if (partitionList != null && !partitionList.isEmpty()) {
                query.setParameterList("partition", partitionList);
            }
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate)).setTimestamp(
                        "endDate", dateFormat.parse(endDate));
            } else if (StringUtils.isNotEmpty(startDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate));
            } else if (StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("endDate", dateFormat.parse(endDate));
            }
            logger.debug("Now retrieving records using specified SQL query...");
            // list() returns the numbers produced by the caller's SQL; an empty result leaves the
            // total at 0.
            List list = query.list();
            if (list != null && !list.isEmpty()) {
                for (Object object : list) {
                    totalCount += Long.valueOf(object.toString());
                }
            }

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records using specified SQL query. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql(
                    "getAuditEventsCountBySQL", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the audit event records using specified SQL query. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql(
                    "getAuditEventsCountBySQL", parseEx);
        }
        logger.debug("Total count of audit events by type and date is: " + totalCount);
        return totalCount;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.galrotor.manager.security.dao.AuditEventDao#getAuditEventsByNamedQuery(java.lang.String, java.lang.Integer, java.lang.Integer, java.util.List, java.lang.String, java.lang.String, java.util.List)
    */
    @SuppressWarnings({"unchecked"})
    public List<AuditEvent> getAuditEventsByNamedQuery(
            String namedQuery,
            Integer firstResult,
            Integer pageSize,
            List<Integer> eventTypes,
            String startDate,
            String endDate,
            List<Long> partitionList) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventDaoImpl.getAuditEventsByNamedQuery(" + namedQuery +
                    "," + firstResult + "," + pageSize + "," + eventTypes +
                    "," + startDate + "," + endDate + ")...");
        }
        List<AuditEvent> eventList = new java.util.ArrayList<AuditEvent>();
        try {
            // Looks the query up by name in the mapping metadata, so its text, whether HQL or
            // native SQL, is defined elsewhere. Parameter binding and paging then follow the rules
            // of getAuditEventsByHQL, and the named query must declare the parameters those rules
            // bind.
            Query query = currentSession().getNamedQuery(namedQuery);

            if (eventTypes != null && !eventTypes.isEmpty()) {
                query.setParameterList("type", eventTypes);
            }

            if (partitionList != null && !partitionList.isEmpty()) {
                query.setParameterList("partition", partitionList);
            }
            if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate)).setTimestamp(
                        "endDate", dateFormat.parse(endDate));
            } else if (StringUtils.isNotEmpty(startDate)) {
                query = query.setTimestamp("startDate", dateFormat.parse(startDate));
            } else if (StringUtils.isNotEmpty(endDate)) {
                query = query.setTimestamp("endDate", dateFormat.parse(endDate));
            }

            logger.debug("Now retrieving records using specified HQL query...");
            if (pageSize != null && firstResult != null && firstResult >= 0 &&
                    pageSize >= 0) {
                query.setFirstResult(firstResult);
                query.setMaxResults(pageSize);
            }
            // list() runs the named query; its select must yield audit event entities for the
            // unchecked cast to hold.
            eventList = query.list();

        } catch (DataAccessException dae) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    dae.getMessage(), dae);
            throw DbAccessException.sql("getAuditEventsByHQL", dae);
        } catch (ParseException parseEx) {
            logger.error("Exception while retrieving the audit event records using specified HQL query. Cause: " +
                    parseEx.getMessage(), parseEx);
            throw DbAccessException.sql("getAuditEventsByHQL", parseEx);
        }
        logger.debug("Event List returned by type and date: " + eventList);
        return eventList;

    }
}
