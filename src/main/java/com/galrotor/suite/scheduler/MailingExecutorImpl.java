/*
 * Deliver mailing executor that only logs and builds Status objects: execute reports a running
 * status with a started message, and getStatus reports a failed status. Each result carries the
 * run id passed in. No state is kept between calls.
 */
package com.galrotor.suite.scheduler;

import com.galrotor.suite.scheduler.beans.Status;

import org.apache.log4j.Logger;

public class MailingExecutorImpl implements Executor{

	private static Logger LOG = Logger.getLogger(MailingExecutorImpl.class.getName());

	@Override
	public Status execute(long runId, long userId, String objectId, String objectName, String objectType, String payload) {

		Status statussuccess = new Status(runId, com.galrotor.suite.scheduler.Executor.STATUS_RUNNING, "Deliver Mailing with id " + objectId + " and Name "
				+ objectName + " started successfully");
		LOG.info("DeliverMailing " + objectName + " STARTED by user with userid = " + userId);
		return statussuccess;
	}

	@Override
	public Status getStatus(long runId, long userId, String objectId, String objectName, String objectType, String payload) {
		// With objectId "12" and objectName "Promo" the message reads "Deliver Mailing with id 12
		// and Name Promo Failed".
		return new Status(runId, com.galrotor.suite.scheduler.Executor.STATUS_FAILED, "Deliver Mailing with id " + objectId + " and Name "
				+ objectName + " Failed" );
	}
}
