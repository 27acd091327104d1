package com.galrotor.migration.common;

import java.util.Hashtable;

/**
 * 
 * Command is a interface used as execution unit of migration
 *
 */
public interface Command {
	/**
	 * get id of the command
	 * @return - the id of the command
	 */
	public int getID();
	/**
	 * set on the configuration on whether to cancel the entire migration when the command fail
	 * @param errorWhenFailed the configuration used
	 */
	public void setErrorWhenFailed(boolean errorWhenFailed);
	/**
	 * returns on whether or not the entire migration will be cancel when the command fail
	 * @return true invalidate the all migration when the command failed
	 */
	public boolean isErrorWhenFailed();
	/**
	 * share the state with other commands
	 * @param sharedState the state to be shared
	 */
	public void setSharedState(Hashtable<Object, Object> sharedState);
	/**
	 * Get the state set by other commands
	 * @return the shared state
	 */
	public Hashtable<Object, Object> getSharedState();
	/**
	 * execute method
	 * @return the status of the execution
	 * @throws AbortException
	 */
	public TaskStatus execute() throws AbortException;
}
