/*
 * Holds a personalizable object type of one application as a plain bean: an id, the application
 * id, a name, a description and create and update times. The three-argument constructor stamps
 * both times with the current moment, while the no-argument one leaves every field null. The
 * setters change fields without updating updateDate.
 */
package com.galrotor.manager.personalization.datamodel.impl;

import com.galrotor.manager.personalization.datamodel.ObjectType;

import java.util.Date;

/**
 * Persistent personalizable object type of one application.
 */
public class ObjectTypeImpl implements ObjectType {

	private Integer id;
	private Integer app;
	private String name;
	private String description;
	private Date createDate;
	private Date updateDate;

	/**
	 * Leaves every field null, the dates included.
	 */
	public ObjectTypeImpl() {
	}

	/**
	 * A new object type of the application with the given id, created now.
	 */
	public ObjectTypeImpl(Integer app, String name, String description) {
		this.app = app;
		this.name = name;
		this.description = description;
		// Captures the current time once, so creation and update times are equal for a new type.
		this.createDate = new Date();
		// Both fields point to the same Date object until one is replaced, so mutating it through
		// one getter changes the other too.
		this.updateDate = this.createDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getApp() {
		return app;
	}

	public void setApp(Integer app) {
		this.app = app;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
	 * Leaves out description and the dates, and prints null fields as "null": for example, an
	 * unsaved type of app 5 named x gives ObjectTypeImpl[id=null, app=5, name=x].
	 */
	public String toString() {
		return "ObjectTypeImpl[id=" + id + ", app=" + app + ", name=" + name + "]";
	}
}
