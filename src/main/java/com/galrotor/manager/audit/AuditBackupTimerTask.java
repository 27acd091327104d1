package com.galrotor.manager.audit;

import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AuditEventManager;
import com.galrotor.manager.security.datamodel.AuditEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 
 * Task to run Audit Backup Thread to run for particular time interval
 */
public class AuditBackupTimerTask extends TimerTask {

	/**
	 * Logger for this class
	 */
	private static final Logger LOG = Logger.getLogger(AuditBackupTimerTask.class);

	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		/* Count of audits to be backed up */
		long count = -1;

		/* Audit backup till date */
		Date tillDate = null;

		/* Audit from date */
		Date fromDate = null;

		/* The scheduled date for backup */
		Date scheduledDate = null;

	    try {
	    	// This check-then-set is a plain call pair, not an atomic claim, so two runs starting
	    	// at the same moment can both pass it.
	    	if (AuditUtil.isAuditBackupCurrentlyRunning()) {
	    		LOG.debug("Audit backup is currently already running. Ignoring backup request on current node.");
	    		return;
	    	} else {
	    		AuditUtil.setIsBackupCurrentlyRunning(true);
	    	}

	    	scheduledDate = new Date();
	    	tillDate = getBackupTillDate();
	    	fromDate = getFromDate(tillDate);

	    	/* Take backup till today - number of audit days to keep */
	    	count = AuditEventManager.getInstance().backupAuditData(tillDate);

	    	processBackupSuccess(count, tillDate, fromDate, scheduledDate);
    	}
    	catch (Exception e) {
    		// This recomputes the till date and can log a different value from the one actually
    		// used if the run crossed midnight.
    		LOG.error("Error while taking audit backup for date [" + getBackupTillDate() + "].", e);
    		// The failure path also clears the running flag; without that, later runs would be
    		// skipped forever. On an early failure, count stays -1 and the dates may be null.
    		processBackupFailure(count, tillDate, fromDate, scheduledDate);
		}
	}

	/**
	 * @param tillDate
	 * @return
	 * @throws DbAccessException
	 */
	private Date getFromDate(Date tillDate) throws DbAccessException {
		LOG.trace("Entering getFromDate(" + tillDate + ")...");

		// The till date is passed to the named query as text in this pattern.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This fetches the single oldest event up to the till date (offset 0, limit 1, ascending),
		// which gives the start of the backed-up range.
		List<AuditEvent> events = 
				AuditEventManager.getInstance()
					.getAuditEventsByNamedQuery("getAuditEventsTillDateInAsc", 0, 1, 
							null, null, dateFormat.format(tillDate), null);

		LOG.debug("Returned events: " + events);

		Date fromDate = null;
		// With no events the from date stays null, and the alert shows "-" for it.
		if (events != null && !events.isEmpty()) {
			fromDate = events.get(0).getDate();
		}

		LOG.debug("From date: " + fromDate);

		return fromDate;
	}

	/**
	 * Get the backup till date based on audit count to keep.
	 *
	 * @return
	 */
	private Date getBackupTillDate() {
		LOG.trace("Entering getBackupTillDate()...");

		Calendar then = Calendar.getInstance();
		then.setTime(new Date());

		// Set the last time of that date to consider total time of that day
		then.set(Calendar.HOUR_OF_DAY, 23);
		then.set(Calendar.MINUTE, 59);
		then.set(Calendar.SECOND, 59);
		then.set(Calendar.MILLISECOND, 0);

		// Deduct days from current date as audit records to keep in database
		int auditCountToKeep = (int) AuditUtil.getAuditCountToKeep();
		LOG.debug("Audit counts to keep from configuration: " + auditCountToKeep);

		// Audit days to keep of 0 or less are treated as 0
		if (auditCountToKeep > 0) {
			then.add(Calendar.DAY_OF_YEAR, -(Math.abs(auditCountToKeep)));
		}

		Date d = new Date(then.getTimeInMillis());
		LOG.debug("Date till which records will be backed up : " + d);
		return d;
	}

	/**
	 * Process backup failure
	 * @param count
	 * @param tillDate
	 * @param fromDate
	 * @param scheduledDate
	 */
	private void processBackupFailure(long count, Date tillDate,
					Date fromDate, Date scheduledDate) {

		AuditUtil.setIsBackupCurrentlyRunning(false);

		/* Send alert for failure */
		AuditBackupHelper.createAndSendAuditAlert(AuditBackupHelper.AuditAlertCondition.OnFailure, tillDate, 
				(int) count, fromDate, scheduledDate);
	}

	/**
	 * Process backup success
	 * @param count
	 * @param tillDate
	 * @param fromDate
	 * @param scheduledDate
	 */
	private void processBackupSuccess(long count, Date tillDate,
					Date fromDate, Date scheduledDate) {

			// The running flag is cleared before the timestamp update and the alert, so an
			// exception from either of those lands in run()'s catch and also sends a failure
			// alert.
			AuditUtil.setIsBackupCurrentlyRunning(false);

			// Update last successful backup time
			AuditUtil.updateLastSuccessfulBackupTime();

			/* Send alert for success */
			AuditBackupHelper.createAndSendAuditAlert(AuditBackupHelper.AuditAlertCondition.OnSuccess, tillDate, 
					(int) count, fromDate, scheduledDate);
	}
}
