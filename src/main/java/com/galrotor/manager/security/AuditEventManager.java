package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.AuditEventDao;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.security.datamodel.impl.AuditEventImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Manager for audit events. Most methods delegate to AuditEventDao and replace any
 * DbAccessException with a new GENERIC_DB_ACCESS_ERROR, dropping the original cause after logging
 * it.
 */
public class AuditEventManager implements ApplicationContextAware, InitializingBean {

    protected static final String AUDIT_EVENT_MANAGER_BEAN = "AuditEventManager";

    /** Logger **/
    private static Logger logger = Logger.getLogger(AuditEventManager.class);

    private static AuditEventManager auditEventManager = null;

    private AuditEventDao auditEventDao;

    /** A local copy of the ApplicationContext. See setApplicationContext() for details **/
    private static ApplicationContext appContext;

    /**
     * Default constructor
     */
    public AuditEventManager() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager()...");
        }
    }

    /**
     * Lazily caches the Spring bean without synchronization. Unlike ApplicationManager, a failed
     * lookup is not caught, and a null appContext throws NullPointerException.
     */
    public static AuditEventManager getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getInstance()...");
        }

        //Get the instance
        if (auditEventManager == null) {
            auditEventManager = (AuditEventManager) appContext.getBean(AUDIT_EVENT_MANAGER_BEAN);
        }
        return auditEventManager;
    }

    public void afterPropertiesSet() throws Exception {
        logger.trace("Entering afterPropertiesSet()...");

        // appContext is not checked here, so a missing context only shows up when getInstance() is
        // first called.
        Assert.notNull(this.auditEventDao, "AuditEventManager.afterPropertiesSet(): auditEventDao cannot be null");
    }

    /**
     * @param auditEventDao the auditEventDao to set
     */
    public void setAuditEventDao(AuditEventDao auditEventDao) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.setAuditEventDao(AuditEventDao)...");
        }

        this.auditEventDao = auditEventDao;
    }

    /**
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework .context.ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext appContext)
            throws BeansException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.setApplicationContext(appContext)...");
        }

        AuditEventManager.appContext = appContext;
    }

    /**
     * Create a new AuditEvent Business object
     *
     * @return the newly created AuditEvent instance which has only the main attributes set
     */
    public AuditEvent makeAuditEvent(String event) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.makeAuditEvent(" + event + ")...");
        }

        // The object is created before the argument check, so invalid input wastes one allocation
        // but still throws.
        AuditEventImpl auditEventImpl = new AuditEventImpl();

        if (event == null || event.trim().length() == 0) {
            throw new IllegalArgumentException("event parameter must be specified");
        }

        // The event date is always the moment of creation; callers cannot choose it.
        Date now = new Date(); //current timestamp

        auditEventImpl.setEvent(event);
        auditEventImpl.setDate(now);

        return auditEventImpl;

    }

    /*
     * Queries
     */
    /**
     * Returns the instance of AuditEvent with the specified auditEventID.
     *
     * @param auditEventID the audit event id
     * @return the audit event with audit event id auditEventID
     */
    public AuditEvent getAuditEvent(long auditEventID) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEvent(" + auditEventID + ")...");
        }

        try {
            return this.auditEventDao.getAuditEvent(auditEventID);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }

    /**
     * Returns all audit events
     *
     * @return a List of audit events
     * @throws DbAccessException
     */
    public List<AuditEvent> getAllAuditEvents() throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAllAuditEvents()...");
        }

        try {
            return auditEventDao.getAllAuditEvents();
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }

    /**
     * Returns all audit events in a specific range of results.
     *
     * @param firstResult
     *            the number of the first result
     * @param pageSize
     *            the page size
     * @return a List of audit events
     * @throws DbAccessException
     */
    public List<AuditEvent> getPageOfAuditEvents(int firstResult, int pageSize)
    throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getPageOfAuditEvents(" + firstResult + ", " + pageSize
                    + ")...");
        }

        int fromIndex = 0;
        int toIndex = 0;
        List<AuditEvent> subAuditEvents = null;
        try {
            // Pages in memory: every audit event is loaded and then sliced. firstResult is
            // 1-based.
            List<AuditEvent> auditEvents = auditEventDao.getAllAuditEvents();
            // Past the end, or on an empty list with firstResult above 0, the method returns null,
            // not an empty list. A firstResult of 0 or less makes fromIndex negative and subList
            // throws IndexOutOfBoundsException, which is not caught here.
            if ((firstResult) <= auditEvents.size()) {
                fromIndex = firstResult - 1;
                // Example with 10 events, firstResult 3 and pageSize 5: indexes 2 to 7, giving
                // items 3 to 7. With firstResult 8: indexes 7 to 10, giving 3 items. When
                // firstResult + pageSize equals size, toIndex is size - 1, so the last item is
                // left out.
                if ((firstResult + pageSize) > auditEvents.size()) {
                    toIndex = auditEvents.size();
                } else {
                    toIndex = firstResult + pageSize - 1;
                }
                // subList is a view backed by the DAO's list, not a copy.
                subAuditEvents = auditEvents.subList(fromIndex, toIndex);
            }
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

        return subAuditEvents;
    }

    /**
     * Returns the audit events filtered by event type and date
     *
     * @param firstResult
     *            the first result
     * @param pageSize
     *            the page size
     * @param eventTypes
     *            List of audit event types to be used as filter
     * @param sortCriteria
     * @param startDate
     * @param endDate
     * @return the audit events filtered by date
     * @throws DbAccessException
     */
    public List<AuditEvent> getAuditEventsByTypeAndDate(Integer firstResult, Integer pageSize,
            List<Integer> eventTypes, Map<String, Boolean> sortCriteria, String startDate,
            String endDate) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsByTypeAndDate(" + firstResult + ", " + pageSize
                    + eventTypes + "," + sortCriteria + "," + startDate + "," + endDate + ")...");
        }

        try {
            List<AuditEvent> auditEvents = auditEventDao.getAuditEventsByTypeAndDate(firstResult, pageSize,
                    eventTypes, sortCriteria, startDate, endDate);
            // Logs the whole list at debug level with no level check, so the string is built on
            // every call.
            logger.debug("List of audit events: " + auditEvents);
            return auditEvents;
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

    }

    /**
     * Returns # of audit events meeting filter criteria
     *
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @return # of audit events meeting filter criteria
     * @throws DbAccessException
     */
    public Long getAuditEventsCount(List<Integer> eventTypes, String startDate, String endDate)
    throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsCount(" + eventTypes + "," + startDate
                    + "," + endDate + ")...");
        }

        // The 0 default is never returned on failure because the catch rethrows; whatever the DAO
        // returns, possibly null, is passed through.
        Long totalCount = 0L;
        try {
            totalCount = auditEventDao.getAuditEventsCount(eventTypes, startDate, endDate);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

        logger.debug("Total count: " + totalCount);
        return totalCount;

    }

    /**
     * Returns events filtered via filter criteria with the partition list and
     * set of eventType filter
     *
     * @param hqlQuery
     * @param firstResult
     * @param pageSize
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @param partitionList
     * @return List of AuditEvent objects
     * @throws DbAccessException
     */
    public List<AuditEvent> getAuditEventsByHQL(String hqlQuery, Integer firstResult, Integer pageSize,
            List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList)

            throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsByHQL(" + firstResult + ", " + pageSize + ","
                    + eventTypes + "," + startDate + "," + endDate + "," + partitionList + ")...");
        }

        try {
            return auditEventDao.getAuditEventsByHQL(hqlQuery, firstResult, pageSize,
                    eventTypes, startDate, endDate, partitionList);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

    }

    /**
     * Returns # of audit events meeting filter criteria from each partition tab
     *
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @param partitionList
     * @return # of audit events meeting filter criteria
     * @throws DbAccessException
     */
    public Long getAuditEventsCountByHQL(String hqlQuery, List<Integer> eventTypes, String startDate,
            String endDate, List<Long> partitionList) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsCountByHQL(" + eventTypes + "," + startDate
                    + "," + endDate + "," + partitionList + ")...");
        }

        Long totalCount = 0L;
        try {
            totalCount = auditEventDao.getAuditEventsCountByHQL(hqlQuery, eventTypes, startDate, endDate,
                    partitionList);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

        logger.debug("Total count: " + totalCount);
        return totalCount;

    }

    /**
     * Returns filtered events from each partition via set of criteria based
     * audit event types.
     *
     * @param sqlQuery
     * @param firstResult
     * @param pageSize
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @param partitionList
     * @return List of AuditEvent objects
     * @throws DbAccessException
     */
    public List<AuditEvent> getAuditEventsBySQL(String sqlQuery, Integer firstResult, Integer pageSize,
            List<Integer> eventTypes, String startDate, String endDate, List<Long> partitionList)
            throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsBySQL(" + firstResult + ", " + pageSize + ","
                    + eventTypes + "," + startDate + "," + endDate + "," + partitionList + ")...");
        }

        try {
            return auditEventDao.getAuditEventsBySQL(sqlQuery, firstResult, pageSize,
                    eventTypes, startDate, endDate, partitionList);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

    }

    /**
     * Returns # of audit events meeting search criteria. Criteria options are:
     * audit event types and modified date.
     *
     * @param sqlQuery
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @param partitionList
     * @return Long Object
     * @throws DbAccessException
     */
    public Long getAuditEventsCountBySQL(String sqlQuery, List<Integer> eventTypes, String startDate,
            String endDate, List<Long> partitionList) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.getAuditEventsCountBySQL(" + eventTypes + "," + startDate
                    + "," + endDate + "," + partitionList + ")...");
        }

        Long totalCount = 0L;
        try {
            totalCount = auditEventDao.getAuditEventsCountBySQL(sqlQuery, eventTypes, startDate, endDate,
                    partitionList);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

        logger.debug("Total count: " + totalCount);
        return totalCount;

    }

    /**
     * Returns events filtered via named queries.
     *
     * @param namedQuery
     * @param firstResult
     * @param pageSize
     * @param eventTypes
     * @param startDate
     * @param endDate
     * @param partitionList
     * @return List of AuditEvent objects
     * @throws DbAccessException
     */
    public List<AuditEvent> getAuditEventsByNamedQuery(String namedQuery, Integer firstResult,
            Integer pageSize, List<Integer> eventTypes, String startDate, String endDate,
            List<Long> partitionList) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            // The trace text names getAuditEventsByHQL although this is the named query method.
            logger.trace("Entering AuditEventManager.getAuditEventsByHQL(" + firstResult + ", " + pageSize + ","
                    + eventTypes + "," + startDate + "," + endDate + "," + partitionList + ")...");
        }

        List<AuditEvent> auditEvents = null;
        try {
            auditEvents = auditEventDao.getAuditEventsByNamedQuery(namedQuery, firstResult, pageSize,
                    eventTypes, startDate, endDate, partitionList);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
        logger.debug("List of audit events: " + auditEvents);
        return auditEvents;
    }

    /**
     * Backs up the audit event data up to the specified date.
     *
     * @param tillDate
     * @return the number of backed up rows
     * @throws DbAccessException
     */
    public Long backupAuditData(Date tillDate) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.backupAuditData(" + tillDate + ")...");
        }

        // -1 would mean no backup took place, but it is never returned because a failure rethrows.
        Long totalBackupRows = -1L;
        try {
            totalBackupRows = auditEventDao.backupAuditData(tillDate);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }

        logger.debug("Total rows back up count: " + totalBackupRows);
        return totalBackupRows;

    }

    /*
     * Persistence methods
     */

    /**
     * Adds a AuditEvent object in the persistent storage
     *
     * @param newAuditEvent a new audit event instance to be persisted
     */
    public void addAuditEvent(AuditEvent newAuditEvent) {
        if (logger.isTraceEnabled()) {
            // newAuditEvent must not be null: it is read here when trace logging is on, before the
            // DAO is reached.
            logger.trace("Entering AuditEventManager.addAuditEvent(" + newAuditEvent.getDescription()
                    + ")...");
        }

        // Unlike the other write methods, a DB failure here is only logged and the caller is not
        // told, so losing an audit record does not break the calling operation.
        try {
            auditEventDao.addAuditEvent(newAuditEvent);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
        }
    }

    /**
     * Utility method for logging AuditEvents in DB
     *
     * @param auditEvent
     */
    public void logAuditEvent(AuditEvent auditEvent) {
    	if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.logAuditEvent(" + auditEvent + ")...");
        }

        /*
		 * Just persist in the DB.
         */
        addAuditEvent(auditEvent);
    }

    /**
     * Updates the AuditEvent object in the persistent storage
     *
     * @param auditEvent the audit event to be updated
     * @throws DbAccessException when the db gives an access error
     */
    public void editAuditEvent(AuditEvent auditEvent) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.editAuditEvent(" + auditEvent + ")...");
        }

        try {
            auditEventDao.editAuditEvent(auditEvent);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }

    /**
     * Deletes the AuditEvent object with the specified auditEventId
     *
     * @param auditEventId the id of the audit event to be deleted
     * @throws DbAccessException when the db gives an access error
     */
    public void deleteAuditEvent(long auditEventId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.deleteAuditEvent(" + auditEventId + ")...");
        }

        try {
            auditEventDao.deleteAuditEvent(auditEventId);
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }

    /**
     * Deletes all AuditEvent objects
     *
     * @throws DbAccessException when the db gives an access error
     */
    public void deleteAllAuditEvents() throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering AuditEventManager.deleteAllAuditEvents()...");
        }

        try {
            auditEventDao.deleteAllAuditEvents();
        } catch (DbAccessException dae) {
            logger.error("error :", dae);
            throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR);
        }
    }
}
