/*
 * A plain bean for one persistent alert type of an application, holding resource keys for its own
 * name and its group's name, create and update dates, its set of AlertTypeAttr and a default
 * subscription value. The accessors only read or write their fields. toString is the one method
 * with logic, printing the id, name and appId.
 */
package com.galrotor.manager.notification.datamodel.impl;

import com.galrotor.manager.notification.datamodel.AlertType;
import com.galrotor.manager.notification.datamodel.AlertTypeAttr;

import java.util.Date;
import java.util.Set;

/**
 * Persistent alert type of one application, with its display keys, attributes and default
 * subscription mask.
 */
public class AlertTypeImpl implements AlertType {

	/**
	 * id and appId are primitives, so a type whose fields were never set reads 0 for both, never
	 * null.
	 */
	private long id;
	private String name;
	private int appId;
	private String displayNameKey;
	private String groupDisplayNameKey;
	private Date createDate;
	private Date updateDate;
	/**
	 * The setter keeps the caller's set and the getter returns that same reference, so changes
	 * through either side show up in the other.
	 */
	private Set<AlertTypeAttr> alertTypeAttrSet;
	/**
	 * A boxed Integer, so it can be null, unlike the primitive id and appId.
	 */
	private Integer defaultSubscription;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getDisplayNameKey() {
		return displayNameKey;
	}

	public void setDisplayNameKey(String displayNameKey) {
		this.displayNameKey = displayNameKey;
	}

	public String getGroupDisplayNameKey() {
		return groupDisplayNameKey;
	}

	public void setGroupDisplayNameKey(String groupDisplayNameKey) {
		this.groupDisplayNameKey = groupDisplayNameKey;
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

	public Set<AlertTypeAttr> getAlertTypeAttrSet() {
		return alertTypeAttrSet;
	}

	public void setAlertTypeAttrSet(Set<AlertTypeAttr> alertTypeAttrSet) {
		this.alertTypeAttrSet = alertTypeAttrSet;
	}

	public Integer getDefaultSubscription() {
		return defaultSubscription;
	}

	public void setDefaultSubscription(Integer defaultSubscription) {
		this.defaultSubscription = defaultSubscription;
	}

	@Override
	public String toString() {
		// The keys, dates, attributes and default subscription are left out, so two types with
		// equal id, name and appId print the same.
		return "AlertType[id=" + id + ", name=" + name + ", appId=" + appId + "]";
	}
}
