/*
 * Describes a mapping record that links an object on side 1 (application, type, id, partition) to
 * an object on side 2 with the same four properties. It also holds create and update audit fields
 * and the set of attribute mappings that belong to it. The DAO lookups filter only on side-1
 * properties.
 */
package com.hcl.unica.assetpicker.datamodel;

import java.util.Date;
import java.util.Set;

/**
 * Object mapping information.
 * 
 */
public interface ObjectMapping {
	
	 Long getId();
	 void setId(Long id);
	 String getApplication1Id();
	 void setApplication1Id(String application1Id);
	 String getObject1Type();
	 void setObject1Type(String object1Type);
	 String getObject1Id();
	 void setObject1Id(String object1Id);
	 String getApplication2Id();
	 void setApplication2Id(String application2Id);
	 String getObject2Type();
	 void setObject2Type(String object2Type);
	 String getObject2Id();
	 void setObject2Id(String object2Id);
	 Date getCreateDate();
	 void setCreateDate(Date createDate);
	 Long getCreatedBy();
	 void setCreatedBy(Long createdBy);
	 Date getUpdateDate();
	 void setUpdateDate(Date updateDate);
	 Long getUpdatedBy();
	 void setUpdatedBy(Long updatedBy);
	 Set<ObjectAttributeMapping> getObjectAttributeMapping();
	 void setObjectAttributeMapping(Set<ObjectAttributeMapping> objectAttributeMapping);
	 Long getPartition1Id();
	 void setPartition1Id(Long partition1Id);
	 Long getPartition2Id();
	 void setPartition2Id(Long partition2Id);    
}
