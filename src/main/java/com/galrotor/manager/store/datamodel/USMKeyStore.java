/*
 * Carries one key and its stored value as a serializable bean with plain getters and setters. The
 * id stays null until setId is called, also after the two-argument constructor, which fills only
 * the key and the value.
 */
package com.galrotor.manager.store.datamodel;

import java.io.Serializable;

/**
 * A stored value of the Platform, looked up by its key (storeKey).
 */
public class USMKeyStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String storeKey;
	private String storeValue;

	public USMKeyStore() {
	}

	public USMKeyStore(String storeKey, String storeValue) {
		this.storeKey = storeKey;
		this.storeValue = storeValue;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStoreKey() {
		return storeKey;
	}

	public void setStoreKey(String storeKey) {
		this.storeKey = storeKey;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}
}
