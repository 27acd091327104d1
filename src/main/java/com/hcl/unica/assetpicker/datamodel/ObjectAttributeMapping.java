/*
 * Describes one attribute-level link inside an object mapping, pairing attribute1Id with
 * attribute2Id. It is tied to its parent by objectMappingId and carries create and update dates
 * and user ids.
 */
package com.hcl.unica.assetpicker.datamodel;

import java.util.Date;

/**
 * Object attribute mapping information.
 * 
 */
public interface ObjectAttributeMapping {
	
	 Long getAttributeMappingId();
	 void setAttributeMappingId(Long attributeMappingId);
	 Long getObjectMappingId();
	 void setObjectMappingId(Long objectMappingId);
	 String getAttribute1Id();
	 void setAttribute1Id(String attribute1Id);
	 String getAttribute2Id();
	 void setAttribute2Id(String attribute2Id);
	 Date getCreateDate();
	 void setCreateDate(Date createDate);
	 Long getCreatedBy();
	 void setCreatedBy(Long createdBy);
	 Date getUpdateDate();
	 void setUpdateDate(Date updateDate);
	 Long getUpdatedBy();
	 void setUpdatedBy(Long updatedBy);
}
