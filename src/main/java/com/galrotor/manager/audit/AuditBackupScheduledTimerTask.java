/*
 * Schedules a recurring audit backup as a Spring ScheduledExecutorTask. setAuditBackupDate parses
 * an "HH:MM" string into the hour and minute fields, getDelay turns them and days into the
 * milliseconds until the first run, and getPeriod gives the repeat interval in whole days. The
 * time must be set before getDelay is asked, or hour and minute stay 0 and the run is placed at
 * midnight.
 */
package com.galrotor.manager.audit;

import com.galrotor.manager.audit.utils.AuditUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

public class AuditBackupScheduledTimerTask extends ScheduledExecutorTask {

	private static final Logger LOG = Logger.getLogger(AuditBackupScheduledTimerTask.class);

	private static final int HOURS_IN_DAYS = 24;
	private static final int MINS_IN_HOURS = 60;
	private static final int SECS_IN_MINS = 60;
	private static final int MILLIS_IN_SECS = 1000;

	private int hour;

	private int minute;

	private int days;

	public void setAuditBackupDate(String auditBackupDate) throws Exception {
		if (LOG.isTraceEnabled()) {
			LOG.trace("Parsing the date for audit backup thread : " + auditBackupDate);
		}
		// "9:30" splits into hour 9 and minute 30, while "09:30:00" has three parts and is
		// rejected; isNumeric allows only digits, so a sign or a space fails.
		String[] hhmm = auditBackupDate.split(":");
		Boolean isInvalidTime = Boolean.TRUE;
		if (hhmm != null && hhmm.length == 2) {
			String hh = hhmm[0];
			if (StringUtils.isNumeric(hh)) {
				if (Integer.valueOf(hh) >= 0 && Integer.valueOf(hh) <= 23) {
					// Hour is stored before minute is checked, so a rejected "10:75" still leaves
					// hour at 10 when the exception is thrown.
					hour = new Integer(hh);
					String mm = hhmm[1];
					if (StringUtils.isNumeric(mm)) {
						if (Integer.valueOf(mm) >= 0 && Integer.valueOf(mm) <= 59) {
							minute = new Integer(mm);
							isInvalidTime = Boolean.FALSE;

							if (LOG.isTraceEnabled()) {
								LOG.trace("Hours and Minutes computed as : " + hour + " : " + minute);
							}
						}
					}
				}
			}
		}
		LOG.debug("Is invalid time: " + isInvalidTime);
		if(isInvalidTime) {
			LOG.error("Enter the valid time value for configuration key 'auditBackupInTime'. The value should be in '" +
					"HH:MM' format and within the valid time range...");
			throw new Exception("Incorrect value for property 'Archive start time' is given...");
		}
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getDays() {
		return days;
	}

	public long getDelay() {
		long delay = -1;
		// getDelay uses the last run only for the log line below.
		long lastRun = getLastRun();
		Calendar nextRun = Calendar.getInstance();

		// interpret last run information
		if (LOG.isDebugEnabled()) {
			LOG.debug("Last run information is : " + lastRun + ". In date format : " + new Date(lastRun) + ". " +
					"[-1] is no last run.");
		}

		// Setting the fields to 0 and then adding places the run at today's HH:MM. For example, at
		// 14:20 with 02:30 it gives today 02:30.
		nextRun.set(Calendar.HOUR_OF_DAY, 0);
		nextRun.add(Calendar.HOUR_OF_DAY, hour);
		nextRun.set(Calendar.MINUTE, 0);
		nextRun.add(Calendar.MINUTE, minute);
		nextRun.set(Calendar.SECOND, 0);
		nextRun.set(Calendar.MILLISECOND, 0);

		// A positive days value moves the run ahead even if today's time has not passed. With
		// days=2 at 14:20, 02:30 gives a delay of about 36h10m. Negative days matches neither
		// branch.
		if (days > 0 ) {
			nextRun.add(Calendar.DAY_OF_MONTH, days);
		} else if (days == 0 && (nextRun.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() < 0)) {
			LOG.debug("Configured time for audit backup is elapsed and days is 0. Converting to next day run.");
			nextRun.add(Calendar.DAY_OF_MONTH, 1);
		}

		// The delay is taken against a fresh current time, so it is negative only if that time has
		// already passed.
		delay = nextRun.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		if (LOG.isTraceEnabled()) {
			LOG.trace("Delay computed for AuditBackup is : " + delay);
			LOG.trace("Time it'll run at is : " + new Date(new Date().getTime() + delay));
		}

		return delay;
	}

	@Override
	public long getPeriod() {
		long period = 0L;

		// The period is the number of days, at least one day; the HH:MM offset only places the
		// first run in getDelay. For days=1 that is 86,400,000 ms. The cast to long keeps the days
		// term from overflowing int when days is large.
		long daysToMillis = (long) Math.max(days, 1) * HOURS_IN_DAYS * MINS_IN_HOURS * SECS_IN_MINS * MILLIS_IN_SECS;

		period = daysToMillis;

		if (LOG.isTraceEnabled()) {
			LOG.trace("Period computed for Audit Backup thread is : " + period);
		}
		return period;
	}

	public long getLastRun() {
		return AuditUtil.getLastSuccessfulBackupTime();
	}
}
