/*
 * Holds an application's client id and client secret, with creation and update dates, as a
 * serializable bean. The full constructor stamps both dates with the current time. toString prints
 * only appName and clientId, which leaves the secret out of its string form.
 */
package com.galrotor.manager.security.datamodel.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * The client id and (encrypted) client secret issued to an application for API calls.
 */
public class ClientSecret implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private long clientId;
	private String clientSecret;
	private Date createDate;
	private Date updateDate;

	public ClientSecret() {
	}

	public ClientSecret(String clientSecret, long clientId, String appName) {
		this.clientSecret = clientSecret;
		this.clientId = clientId;
		this.appName = appName;
		// updateDate gets the same Date object as createDate, so mutating that Date instance after
		// construction changes both fields until one is replaced through its setter.
		this.createDate = new Date();
		this.updateDate = this.createDate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public String toString() {
		return "ClientSecret[appName=" + appName + ", clientId=" + clientId + "]";
	}

}
