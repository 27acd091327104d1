/*
 * Holds one named lock row: a key, a status that LockManager sets to LOCKED or OPENED, the time of
 * the last change and the host that acquired it. LockManager never sets id or version, so their
 * values come only from persistence.
 */
package com.galrotor.manager.tools.lock.datamodel;

import java.sql.Timestamp;

/**
 * Represents a named lock. Says whether the given lock is acquired or not.
 */
public class USMOptimisticLock {
	/**
	 * These are the values stored in lockStatus and passed to getOptimisticLockByLockStatus.
	 */
	public static final int LOCKED = 1;
	public static final int OPENED = 0;
	
	private long id;
	private int version;
	private String lockKey;
	private int lockStatus;
	/**
	 * Set when a lock is taken and when releaseLock or the scanner reopens it; on a LOCKED row it
	 * is the acquisition time that the scanner ages.
	 */
	private Timestamp lockAquiredOn;
	private String aquiredBy;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getLockKey() {
		return lockKey;
	}
	public void setLockKey(String lockKey) {
		this.lockKey = lockKey;
	}
	public int getLockStatus() {
		return lockStatus;
	}
	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}
	public Timestamp getLockAquiredOn() {
		return lockAquiredOn;
	}
	public void setLockAquiredOn(Timestamp lockAquiredOn) {
		this.lockAquiredOn = lockAquiredOn;
	}
	public String getAquiredBy() {
		return aquiredBy;
	}
	public void setAquiredBy(String aquiredBy) {
		this.aquiredBy = aquiredBy;
	}
}
