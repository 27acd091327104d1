/*
 * Holds one personalizable attribute of an object type as a plain bean: its owning ObjectType, a
 * name, a data type kept as text, a mandatory marker, a default value kept as text, and create and
 * update times. All fields are object types, so each reads null until set. No setter validates or
 * converts, so a default value that does not match the stated data type is stored as it is.
 */
package com.galrotor.manager.personalization.datamodel.impl;

import com.galrotor.manager.personalization.datamodel.ObjectAttribute;
import com.galrotor.manager.personalization.datamodel.ObjectType;

import java.util.Date;

/**
 * Persistent definition of one personalizable attribute of an object type.
 */
public class ObjectAttributeImpl implements ObjectAttribute {

	private Long id;
	private ObjectType objectType;
	private String attributeName;
	/**
	 * A String naming the type, not a Java type, so nothing here checks defaultValue against it.
	 */
	private String attributeDataType;
	/**
	 * Integer, not boolean: the meaning of its values is not defined here, and null is possible.
	 */
	private Integer isMandatory;
	private String defaultValue;
	/**
	 * Neither date is filled automatically, so callers must set both.
	 */
	private Date createDate;
	private Date updateDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeDataType() {
		return attributeDataType;
	}

	public void setAttributeDataType(String attributeDataType) {
		this.attributeDataType = attributeDataType;
	}

	public Integer getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(Integer isMandatory) {
		this.isMandatory = isMandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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
}
