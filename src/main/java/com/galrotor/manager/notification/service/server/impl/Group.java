package com.galrotor.manager.notification.service.server.impl;

/**
 * An alert type group of an alert-config document: its id, which alert types refer to, and the
 * key of its display name.
 */
class Group {

	private String id;
	private String displayNameKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayNameKey() {
		return displayNameKey;
	}

	public void setDisplayNameKey(String displayNameKey) {
		this.displayNameKey = displayNameKey;
	}
}
