package com.galrotor.manager.tools.count;

import com.galrotor.manager.tools.count.monitor.CountQueueMonitor;
import com.galrotor.manager.tools.count.notification.CountNotificationService;
import com.galrotor.manager.tools.count.user.UserCountService;

import org.apache.log4j.Logger;

/**
 * The count service of the platform (the Spring bean "CountService"), started by the license filter
 * of the platform application: it starts the license count services, that is the sync of the
 * entitlements with the license server, the count queue monitor, the license alerts, the link
 * connector usage sync and the daily user count.
 */
public class CountServiceImpl extends CountService {

    private static Logger logger = Logger.getLogger(CountServiceImpl.class);

    private CountSyncService countSyncService;
    private CountQueueMonitor countQueueMonitor;
    private CountNotificationService countNotificationService;
    private LinkSyncService linkSyncService;
    private UserCountService userCountService;

    @Override
    public void startService() {
        logger.info("Starting the count services...");
        countSyncService.startService();
        countQueueMonitor.startService();
        countNotificationService.startService();
        linkSyncService.startService();
        userCountService.startService();
        logger.info("Count services started");
    }

    /**
     * Stops the periodic tasks of the count services (the daily user count has none it can be
     * asked to stop).
     */
    @Override
    public void stopService() {
        countSyncService.stopService();
        countQueueMonitor.stopService();
        countNotificationService.stopService();
        linkSyncService.stopService();
        logger.info("Count services stopped");
    }

    public void setCountSyncService(CountSyncService countSyncService) {
        this.countSyncService = countSyncService;
    }

    public void setCountQueueMonitor(CountQueueMonitor countQueueMonitor) {
        this.countQueueMonitor = countQueueMonitor;
    }

    public void setCountNotificationService(CountNotificationService countNotificationService) {
        this.countNotificationService = countNotificationService;
    }

    public void setLinkSyncService(LinkSyncService linkSyncService) {
        this.linkSyncService = linkSyncService;
    }

    public void setUserCountService(UserCountService userCountService) {
        this.userCountService = userCountService;
    }
}
