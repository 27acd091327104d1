/*
 * Holds a registered application as a serializable bean: a numeric id, a name, a description, a
 * token and a display name. Every accessor reads or overwrites one field with no checks.
 */
package com.galrotor.manager.security.datamodel.impl;

import com.galrotor.manager.security.datamodel.Application;
import java.io.Serializable;

/**
 * A registered application (USM_APPLICATION).
 */
public class ApplicationImpl implements Application, Serializable {

	/**
	 * A fixed value lets serialized instances be read back while the class's serial form is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long appId;
	private String appName;
	private String appDesc;
	private String appToken;
	private String displayName;

	/**
	 * Leaves appId at 0 and all strings null until the setters are called.
	 */
	public ApplicationImpl() {
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


}
