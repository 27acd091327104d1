package com.galrotor.suite.scheduler;

import com.galrotor.suite.scheduler.beans.Status;

/**
 * This interface will be implemented by classes corresponding to different
 * products like deliver and interact
 * 
 */
public interface Executor {

	/**
	 * Status strings that executors report. They are plain strings, so any code comparing them
	 * must use the same spelling.
	 */
	public static final String STATUS_RUNNING = "running";
	public static final String STATUS_SUCCEEDED = "succeeded";
	public static final String STATUS_FAILED = "failed";
	public static final String STATUS_UNKNOWN = "unknown";
	public static final String UNKNOWN_LIMIT_REACHED = "unknownlimitreached";

	/**
	 * Starts the execution of the object for the implementing product and
	 * returns the resulting Status.
	 * 
	 * @param runId
	 *            : id for run
	 * @param runBy
	 *            : id of the user the task runs as
	 * @param objectId
	 *            : the id for object
	 * @param objectName
	 *            : name of the object i.e. flowchart
	 * @param objectType
	 *            : object type
	 * @param payload
	 *            : payload of the run
	 * @return status
	 */
	public Status execute(long runId, long runBy, String objectId,
			                String objectName, String objectType, String payload);

	/**
	 * This method is similar to the execute method but will be called to get
	 * the current Status of the execution.
	 * 
	 * @param runId
	 *            : id for run
	 * @param runBy
	 *            : id of the user the task runs as
	 * @param objectId
	 *            : the id for object
	 * @param objectName
	 *            : name of the object i.e. flowchart
	 * @param objectType
	 *            : object type
	 * @param payload
	 *            : payload of the run
	 * @return status
	 */
	public Status getStatus(long runId, long runBy, String objectId,
			                  String objectName, String objectType, String payload);

}
