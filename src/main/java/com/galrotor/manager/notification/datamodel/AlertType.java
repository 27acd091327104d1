package com.galrotor.manager.notification.datamodel;

import java.util.Date;
import java.util.Set;

/**
 * This defines a kind of alert for one application, along with the attributes it carries.
 */
public interface AlertType {

	/**
	 * @return the id
	 */
	public long getId();
	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id);

	public String getName();

	public void setName(String name);

	/**
	 * @return the application id
	 */
	public int getAppId();
	/**
	 * @param appId
	 *            the application id to set
	 */
	public void setAppId(int appId);
	/**
	 * @return the displayNameKey
	 */
	public String getDisplayNameKey();
	/**
	 * @param displayNameKey
	 *            the displayNameKey to set
	 */
	public void setDisplayNameKey(String displayNameKey);

	/**
	 * This is the key for the display name of the group the type belongs to.
	 */
	public String getGroupDisplayNameKey();
	public void setGroupDisplayNameKey(String groupDisplayNameKey);

	/**
	 * @return the createDate
	 */
	public Date getCreateDate();
	/**
	 * @param createDate
	 *            the createDate to set
	 */
	public void setCreateDate(Date createDate);

	public Date getUpdateDate();
	public void setUpdateDate(Date updateDate);

	/**
	 * These are the links to attributes, each carrying its own mandatory flag.
	 */
	public Set<AlertTypeAttr> getAlertTypeAttrSet();
	public void setAlertTypeAttrSet(Set<AlertTypeAttr> alertTypeAttrSet);
    
	/**
	 * This is the subscription setting used when a user has none. It may be null.
	 */
	public void setDefaultSubscription(Integer defaultSubscription);
	public Integer getDefaultSubscription();
}
