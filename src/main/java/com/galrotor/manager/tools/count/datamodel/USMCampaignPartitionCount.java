/*
 * Plain holder of the last count recorded for one partition, with an integer product code and the
 * time of the update. It contains no logic beyond its getters and setters.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.sql.Timestamp;

public class USMCampaignPartitionCount {

	private long id;
	/**
	 * Stored as a bare int, and nothing in this class ties it to a particular code set.
	 */
	private int product;
	private String partition;
	private Timestamp updatedOn;
	private long lastCount;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	
	public String getPartition() {
		return partition;
	}
	public void setPartition(String partition) {
		this.partition = partition;
	}
	public Timestamp getUpdatedOn() {
		return updatedOn;
	}
	public void setUpdatedOn(Timestamp updatedOn) {
		this.updatedOn = updatedOn;
	}
	public long getLastCount() {
		return lastCount;
	}
	public void setLastCount(long lastCount) {
		this.lastCount = lastCount;
	}
	public int getProduct() {
		return product;
	}
	public void setProduct(int product) {
		this.product = product;
	}

	
}
