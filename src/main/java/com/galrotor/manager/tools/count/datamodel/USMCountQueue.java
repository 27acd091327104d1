/*
 * Serializable queue entry recording counts added for a product code and partition, with a feature
 * name, the time added and an int audited marker. createCopy duplicates an entry without its id.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.io.Serializable;
import java.sql.Timestamp;

public class USMCountQueue implements Serializable{
	private long id;
	private int product;
	private Timestamp dateAdded;
	private long addedCounts;
	private String partition;
	private String featureName;
	private int audited;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public Timestamp getDateAdded() {
		return dateAdded;
	}
	public void setDateAdded(Timestamp dateAdded) {
		this.dateAdded = dateAdded;
	}
	public long getAddedCounts() {
		return addedCounts;
	}
	public void setAddedCounts(long addedCounts) {
		this.addedCounts = addedCounts;
	}
	public int getProduct() {
		return product;
	}
	public void setProduct(int product) {
		this.product = product;
	}
	public int getAudited() {
		return audited;
	}
	public void setAudited(int audited) {
		this.audited = audited;
	}
	public String getPartition() {
		return partition;
	}
	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public String getFeatureName() {
		return featureName;
	}
	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
	/**
	 * Copies every field except id, so the copy keeps the default id of 0. The Timestamp reference
	 * is shared with the original, not cloned.
	 */
	public USMCountQueue createCopy() {
		USMCountQueue queue=new USMCountQueue();
		queue.setAddedCounts(getAddedCounts());
		queue.setDateAdded(getDateAdded());
		queue.setProduct(getProduct());
		queue.setPartition(getPartition());
		queue.setFeatureName(getFeatureName());
		queue.setAudited(getAudited());
		return queue;
	}
}
