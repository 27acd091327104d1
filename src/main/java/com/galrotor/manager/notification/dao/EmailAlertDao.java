package com.galrotor.manager.notification.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.datamodel.EmailAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;
import com.galrotor.manager.utils.dao.BaseDao;

import java.util.Date;
import java.util.List;

/**
 * Email alerts are keyed by a UserAlertMapId, which pairs a user with an alert. They move through
 * the Status codes below.
 */
public interface EmailAlertDao extends BaseDao<EmailAlert, UserAlertMapId> {

    /**
     * gets all email alerts that are undelivered (by worker ) up to a message
     * number of tries
     *
     * @param maxRetry
     * @throws DbAccessException
     */
    List<EmailAlert> getUndeliveredAlerts(int maxRetry) throws DbAccessException;

    /**
     * Email alert delivery status
     */
    public enum Status {
        /**
         * These codes are the integers stored in the status column, so renumbering them changes
         * how existing rows are read.
         */
        QUEUED(0),
        IN_PROCESS(1),
        DELIVERED(2),
        FAILED(3);

        private int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Returns null for an unknown code. If codes were ever duplicated, the last match in
         * declaration order would win.
         */
        public static Status getByStatusCode(int code) {
            Status result = null;
            for (Status s : values()) {
                if (s.getStatusCode() == code) {
                    result = s;
                }
            }
            return result;
        }
    }

    /**
     * Reserves an email alert for processing, tags it so that other worker threads do not re-process the same record. If
     * successful changes status to IN_PROCESS state and so that no other worker thread tries to process the same Email
     * Alert In case of failure leaves the alert untouched to be picked up for processing later
     *
     * @param emailAlert
     * @return True if exactly one record was reserved
     * @throws DbAccessException
     */
    boolean reserveForProcessing(EmailAlert emailAlert) throws DbAccessException;

    /**
     * method resets the email alert processing state to QUEUED (so that it can be picked up for process) if
     *
     * <ol>
     *     <li>the record is in IN_PROCESS state</li>
     *     <li>updateDate is smaller than supplied param (or not set, in case of manually updated tests/records)</li>
     * </ol>
     * For E.g. suppose a particular record was in IN_PROCESS state when shutdown request is issued the status for that record will not
     * be updated to DELIVERED possibly leaving it in IN_PROCESS,
     *
     * @param undeliveredSince
     * @throws DbAccessException
     */
    void recoverUndelivered(Date undeliveredSince) throws DbAccessException;
}
