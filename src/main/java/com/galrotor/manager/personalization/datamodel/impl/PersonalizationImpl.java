/*
 * Holds one user's stored personalization value as a plain bean: the user, the object type, the id
 * of the object within that type, the data as text, and create and update times. Nothing here
 * parses or checks personalizationData or fills the dates.
 */
package com.galrotor.manager.personalization.datamodel.impl;

import com.galrotor.manager.personalization.datamodel.ObjectType;
import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.manager.security.datamodel.User;

import java.util.Date;

/**
 * Persistent personalization value of one user for an object type and object id.
 */
public class PersonalizationImpl implements Personalization {

	/**
	 * Boxed Long, so null until set.
	 */
	private Long id;
	private User user;
	private ObjectType objectType;
	/**
	 * Primitive long, so unlike id it reads 0, not null, until set.
	 */
	private long objectID;
	/**
	 * Opaque text to this class; no format is enforced.
	 */
	private String personalizationData;
	private Date createDate;
	private Date updateDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public String getPersonalizationData() {
		return personalizationData;
	}

	public void setPersonalizationData(String personalizationData) {
		this.personalizationData = personalizationData;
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

	/**
	 * Concatenation calls objectType's own toString, so an ObjectTypeImpl prints nested, for
	 * example PersonalizationImpl[id=1, objectType=ObjectTypeImpl[id=2, app=5, name=x],
	 * objectID=7]; user is left out, and a null type prints "null".
	 */
	public String toString() {
		return "PersonalizationImpl[id=" + id + ", objectType=" + objectType + ", objectID=" + objectID + "]";
	}
}
