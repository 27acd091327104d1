/*
 * Plain bean for one run exclusion. It does not implement Serializable, and its ids and status are
 * primitive longs, so an unset value reads as 0 rather than null.
 */
package com.galrotor.suite.scheduler.beans;

import java.util.Date;

/**
 * A named period in which the tasks mapped to it do not run, for one partition; status 1 means
 * enabled, 0 disabled.
 */
public class RunExclusion {

	private long runExclusionId;
	private String runExclusionName;
	private long partitionId;
	/**
	 * The setter accepts any long and does not hold it to 1 or 0; 0, the disabled value, is also
	 * what this field holds before any set call.
	 */
	private long status;
	private Date createdTime;
	private Date modifiedTime;

	public long getRunExclusionId() {
		return runExclusionId;
	}

	public void setRunExclusionId(long runExclusionId) {
		this.runExclusionId = runExclusionId;
	}

	public String getRunExclusionName() {
		return runExclusionName;
	}

	public void setRunExclusionName(String runExclusionName) {
		this.runExclusionName = runExclusionName;
	}

	public long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	@Override
	public String toString() {
		// Prints the id, name, partition and status only; createdTime and modifiedTime are left
		// out.
		return "RunExclusion[runExclusionId=" + runExclusionId + ", runExclusionName=" + runExclusionName
				+ ", partitionId=" + partitionId + ", status=" + status + "]";
	}

}
