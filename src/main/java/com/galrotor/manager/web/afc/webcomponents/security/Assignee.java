package com.galrotor.manager.web.afc.webcomponents.security;

/**
 *	A user or a group that policy roles are assigned to
 */
public class Assignee {

	private long id;
	private boolean isGroup;
	private String name;
	private String displayName;

	public void setId(long value) {
		this.id = value;
	}

	public long getId() {
		return this.id;
	}

	public void setIsGroup(boolean value) {
		this.isGroup = value;
	}

	public boolean getIsGroup() {
		return this.isGroup;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public String getDisplayName() {
		return this.displayName;
	}
}
