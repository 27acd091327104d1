/*
 * Carries one scheduler group's id, display name and throttling threshold back to client
 * applications as a plain mutable bean filled through its setters.
 */
package com.galrotor.suite.scheduler.clientapi.vo;

/**
 * This is for returning group ids and its details to client side applications.
 * 
 *
 */
public class GroupVO {
	private String groupid;
	private String groupDisplayName;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int throttlingThreshold;
	
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroupDisplayName() {
		return groupDisplayName;
	}
	public void setGroupDisplayName(String groupDisplayName) {
		this.groupDisplayName = groupDisplayName;
	}
	public int getThrottlingThreshold() {
		return throttlingThreshold;
	}
	public void setThrottlingThreshold(int throttlingThreshold) {
		this.throttlingThreshold = throttlingThreshold;
	}
}
