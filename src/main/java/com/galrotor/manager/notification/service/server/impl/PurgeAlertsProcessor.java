/*
 * Scheduled cleanup job: each run reads the notification expiry setting and uses it as the maximum
 * age in days for purging first alerts, then notices.
 */
package com.galrotor.manager.notification.service.server.impl;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.notification.exception.NotificationException;

import java.util.Date;

import org.apache.log4j.Logger;

public class PurgeAlertsProcessor implements Runnable {

    @Override
    public void run() {
        purgeAlerts();
    }

    private final static Logger logger = Logger.getLogger(PurgeAlertsProcessor.class);

    public PurgeAlertsProcessor() {
    }

    public void purgeAlerts() {

        if (logger.isDebugEnabled()) {
            logger.debug("Running the daily alerts clean up Job. Current Time : [" + new Date() + "]");
        }

        AMConfig amconfig = AMConfigDB.getInstance();
        // The same setting also fixes how far ahead NoticeManager sets notice expiry dates.
        Integer maxAge = amconfig.getNotificationExpiry();

        if (logger.isDebugEnabled()) {
            logger.debug("Purging alerts with max age : [" + maxAge + "]");
        }

        try {
            AlertManager alertManager = AlertManager.getInstance();
            // If the alert purge throws NotificationException, the notice purge below is skipped
            // for this run and the error is only logged.
            alertManager.purgeAlerts(maxAge);

            NoticeManager noticeManager = NoticeManager.getInstance();
            noticeManager.purgeNotices(maxAge);
        } catch (NotificationException nfe) {
            logger.error(nfe);
        }
    }
}
