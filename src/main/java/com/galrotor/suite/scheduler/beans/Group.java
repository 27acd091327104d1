package com.galrotor.suite.scheduler.beans;

/**
 * Scheduler group with its throttling threshold.
 * 
 */
public class Group {

	private String groupid;
	
	private String groupDisplayName;
	
	/**
	 * Stays 0 until it is set. No range is checked on set, so zero and negative values are
	 * accepted.
	 */
	private int throttlingThreshold;
	

	public String getGroupDisplayName() {
		return groupDisplayName;
	}
	public void setGroupDisplayName(String groupDisplayName) {
		this.groupDisplayName = groupDisplayName;
	}
	/**
	 * @return the group id
	 */
	public String getGroupid() {
		return groupid;
	}
	/**
	 * @param groupid the group id to set
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	/**
	 * @return the threshold
	 */
	public int getThrottlingThreshold() {
		return throttlingThreshold;
	}
	/**
	 * @param throttlingThreshold the threshold to set
	 */
	public void setThrottlingThreshold(int throttlingThreshold) {
		this.throttlingThreshold = throttlingThreshold;
	}
		

}
