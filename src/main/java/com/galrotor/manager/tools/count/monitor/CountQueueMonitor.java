/*
 * Runs the count queue processing on a single-thread schedule. Spring sets the DAOs and the
 * session factory, then afterPropertiesSet checks them and builds the AsyncMonitorService.
 * startService fetches the LockManager and schedules CountQueueMonitorClosure, which reaches the
 * logger, the lock manager, the async service and the session factory through the static _access
 * methods. startService must come after afterPropertiesSet, because the task uses the service
 * built there, and stopService ends the schedule for good.
 */
package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.dao.hibernet.USMCampaignPartitionCountDao;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountAuditDao;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountQueueDao;
import com.galrotor.manager.tools.lock.LockManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Once started (by the CountService), processes the queued counts every INTERVAL_MINUTES minutes
 * (audits them and pushes them as entitlements, see AsyncMonitorService). The COUNT_MONITOR lock
 * of the LockManager keeps one node of a cluster at it at a time.
 */
public class CountQueueMonitor implements InitializingBean {

    private static Logger logger = Logger.getLogger(CountQueueMonitor.class);

    /**
     * With a fixed delay, the first run comes 5 minutes after startService, and each later run
     * starts 5 minutes after the previous one ends, so a slow run pushes back the ones after it.
     */
    private static final long INTERVAL_MINUTES = 5;

    /**
     * One thread, so two runs on the same node never overlap. After shutdownNow it rejects new
     * tasks, so the monitor cannot be started again.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private USMCountQueueDao countQueueDao;
    private USMCountAuditDao countAuditDao;
    private USMCampaignPartitionCountDao campaignPartitionCountDao;
    private SessionFactory sessionFactory;
    private LockManager lockManager;
    private AsyncMonitorService asyncMonitorService;

    public void setCountQueueDao(USMCountQueueDao countQueueDao) {
        this.countQueueDao = countQueueDao;
    }

    public void setCountAuditDao(USMCountAuditDao countAuditDao) {
        this.countAuditDao = countAuditDao;
    }

    public void setCampaignPartitionCountDao(USMCampaignPartitionCountDao campaignPartitionCountDao) {
        this.campaignPartitionCountDao = campaignPartitionCountDao;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A missing queue DAO, audit DAO or session factory makes Assert throw
        // IllegalArgumentException, which fails the bean's setup.
        Assert.notNull(countQueueDao, "CountQueueMonitor: countQueueDao cannot be null");
        Assert.notNull(countAuditDao, "CountQueueMonitor: countAuditDao cannot be null");
        Assert.notNull(sessionFactory, "CountQueueMonitor: sessionFactory cannot be null");
        asyncMonitorService = new AsyncMonitorService(countQueueDao, countAuditDao, campaignPartitionCountDao);
    }

    public void startService() {
        // Fetched here rather than injected, so it stays null until startService has run.
        lockManager = LockManager.getInstance();
        scheduler.scheduleWithFixedDelay(new CountQueueMonitorClosure(this), INTERVAL_MINUTES, INTERVAL_MINUTES,
                TimeUnit.MINUTES);
        logger.info("Count queue monitor started, running every " + INTERVAL_MINUTES + " minute(s)");
    }

    public void stopService() {
        scheduler.shutdownNow();
    }

    /** Logger, for the task of this monitor. */
    static Logger _access$000() {
        return logger;
    }

    static LockManager _access$100(CountQueueMonitor monitor) {
        return monitor.lockManager;
    }

    static AsyncMonitorService _access$200(CountQueueMonitor monitor) {
        return monitor.asyncMonitorService;
    }

    static SessionFactory _access$300(CountQueueMonitor monitor) {
        return monitor.sessionFactory;
    }
}
