/*
 * Describes one personalizable attribute of an object type: its name, its data type as text, a
 * mandatory flag, a default value, and create and update timestamps, all exposed as bean getters
 * and setters.
 */
package com.galrotor.manager.personalization.datamodel;

import java.util.Date;

public interface ObjectAttribute {

	public Long getId();

	public void setId(Long id);

	public ObjectType getObjectType();

	public void setObjectType(ObjectType objectType);

	public String getAttributeName();

	public void setAttributeName(String attributeName);

	public String getAttributeDataType();

	public void setAttributeDataType(String attributeDataType);

	/**
	 * The mandatory flag is an Integer rather than a boolean, so it can be null.
	 */
	public Integer getIsMandatory();

	public void setIsMandatory(Integer isMandatory);

	public String getDefaultValue();

	public void setDefaultValue(String defaultValue);

	public Date getCreateDate();

	public void setCreateDate(Date createDate);

	public Date getUpdateDate();

	public void setUpdateDate(Date updateDate);

}
