/*
 * Bean contract for one stored personalization: the owning user, the object type, an object id,
 * the personalization data as a string, and create and update timestamps.
 */
package com.galrotor.manager.personalization.datamodel;

import com.galrotor.manager.security.datamodel.User;

import java.util.Date;

public interface Personalization
{
	public Long getId();
	public void setId(Long id);

	public User getUser();
	public void setUser(User user);

	public ObjectType getObjectType();
	public void setObjectType(ObjectType objectType);

	/**
	 * This id is a primitive long, so unlike the other ids here it can never be null.
	 */
	public long getObjectID();
	public void setObjectID(long objectID);

	public String getPersonalizationData();
	public void setPersonalizationData(String personalizationData);

	public Date getCreateDate();
	public void setCreateDate(Date createDate);

	public Date getUpdateDate();
	public void setUpdateDate(Date updateDate);
}
