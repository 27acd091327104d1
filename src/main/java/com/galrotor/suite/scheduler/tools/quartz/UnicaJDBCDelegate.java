package com.galrotor.suite.scheduler.tools.quartz;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.impl.jdbcjobstore.NoSuchDelegateException;
import org.quartz.impl.jdbcjobstore.StdJDBCDelegate;
import org.quartz.simpl.CascadingClassLoadHelper;
import org.slf4j.LoggerFactory;

/**
 * Quartz JDBC delegate bound to one connection and one scheduler, used by the job details
 * recovery tool to write job details (with their job data) back to the QRTZ_ tables outside a
 * running scheduler.
 */
public class UnicaJDBCDelegate extends StdJDBCDelegate {

	private static Logger logger = Logger.getLogger(UnicaJDBCDelegate.class);

	private static final String TABLE_PREFIX = "QRTZ_";

	private static final String INSTANCE_ID = "AUTO";

	private Connection connection;

	/**
	 * @param connection
	 *            the connection to the scheduler tables; it is committed after each update
	 *            unless it is in auto-commit mode, and closed by closeConnection()
	 * @param schedulerName
	 *            the name of the scheduler whose jobs are updated
	 */
	public UnicaJDBCDelegate(Connection connection, String schedulerName) throws NoSuchDelegateException {
		super();
		CascadingClassLoadHelper classLoadHelper = new CascadingClassLoadHelper();
		classLoadHelper.initialize();
		initialize(LoggerFactory.getLogger(UnicaJDBCDelegate.class), TABLE_PREFIX, schedulerName, INSTANCE_ID,
				classLoadHelper, false, null);
		this.connection = connection;
	}

	/**
	 * Writes the job detail, its job data included, over the stored one.
	 *
	 * @return the number of rows updated
	 */
	public int updateJobDetail(JobDetail jobDetail) throws IOException, SQLException {
		int count = updateJobDetail(connection, jobDetail);
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Updated job detail " + jobDetail.getKey() + " (" + count + " row(s))");
		}
		return count;
	}

	public void closeConnection() {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			logger.error("Unable to close the connection", e);
		}
	}
}
