/*
 * Holds an object mapping as a plain bean, with one private field for each property of
 * ObjectMapping. Each getter returns its field, and each setter replaces it without any check or
 * copy. The class implements Serializable with a fixed serialVersionUID.
 */
package com.hcl.unica.assetpicker.datamodel.impl;

import com.hcl.unica.assetpicker.datamodel.ObjectAttributeMapping;
import com.hcl.unica.assetpicker.datamodel.ObjectMapping;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Object mapping information.
 * 
 */
public class ObjectMappingImpl implements ObjectMapping, Serializable {

	/**
	 * Serialized instances deserialize only while this value stays the same; changing it makes
	 * older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8266205720838542776L;
	
	private Long id;
	private String application1Id;
	private String object1Type;
	private String object1Id;
	/**
	 * Side-1 partition; the DAO lookups filter on it together with application1Id and object1Type.
	 */
	private Long partition1Id;
	private String application2Id;
	private String object2Type;
	private String object2Id;
	private Long partition2Id;
	private Date createDate;
	private Long createdBy;
	private Date updateDate;
	private Long updatedBy;
	/**
	 * Stored by reference: the getter returns this same set, so changes made through it alter this
	 * mapping.
	 */
	private Set<ObjectAttributeMapping> objectAttributeMapping;
	
	@Override
    public Long getId() {
    	return id;
    }
	@Override
	public void setId(Long id) {
	  this.id = id;
	}
	@Override
	public String getApplication1Id() {
		return application1Id;
	}
	@Override
	public void setApplication1Id(String application1Id) {
		this.application1Id = application1Id;
	}
	@Override
	public String getObject1Type() {
		return object1Type;
	}
	@Override
	public void setObject1Type(String object1Type) {
		this.object1Type = object1Type;
	}
	@Override
	public String getObject1Id() {
		return object1Id;
	}
	@Override
	public void setObject1Id(String object1Id) {
		this.object1Id = object1Id;
	}
	@Override
	public String getApplication2Id() {
		return application2Id;
	}
	@Override
	public void setApplication2Id(String application2Id) {
		this.application2Id = application2Id;
	}
	@Override
	public String getObject2Type() {
		return object2Type;
	}
	@Override
	public void setObject2Type(String object2Type) {
		this.object2Type = object2Type;
	}
	@Override
	public String getObject2Id() {
		return object2Id;
	}
	@Override
	public void setObject2Id(String object2Id) {
		this.object2Id = object2Id;
	}
	@Override
	public Date getCreateDate() {
		// Returns the stored Date itself, so a caller that changes it also changes this mapping's
		// create date.
		return createDate;
	}
	@Override
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	@Override
	public Long getCreatedBy() {
		return createdBy;
	}
	@Override
	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}
	
	@Override
	public Date getUpdateDate() {
		return updateDate;
	}
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public Long getUpdatedBy() {
		return updatedBy;
	}
	@Override
	public void setUpdatedBy(Long updatedBy) {
		this.updatedBy = updatedBy;
	}
	@Override
	public Set<ObjectAttributeMapping> getObjectAttributeMapping() {
		return objectAttributeMapping;
	}
	@Override
	public void setObjectAttributeMapping(
			Set<ObjectAttributeMapping> objectAttributeMapping) {
		// Keeps the caller's set rather than a copy, so the caller's later changes to that set
		// show through this mapping.
		this.objectAttributeMapping = objectAttributeMapping;
	}
	@Override
	public Long getPartition1Id() {
		return partition1Id;
	}
	@Override
	public void setPartition1Id(Long partition1Id) {
		this.partition1Id = partition1Id;
	}
	@Override
	public Long getPartition2Id() {
		return partition2Id;
	}
	@Override
	public void setPartition2Id(Long partition2Id) {
		this.partition2Id = partition2Id;
	}	
}
