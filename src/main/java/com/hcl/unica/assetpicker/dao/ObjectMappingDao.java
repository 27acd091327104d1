/*
 * Declares the two object-mapping lookups, keyed by application, object type and partition, with
 * one narrowed further by object id.
 */
package com.hcl.unica.assetpicker.dao;

import com.hcl.unica.assetpicker.datamodel.ObjectMapping;
import com.galrotor.manager.exceptions.DbAccessException;

import java.util.List;

public interface ObjectMappingDao {

	List<ObjectMapping> getObjectMapping(String application1Id, String object1Type, Long partition1Id) throws DbAccessException;
	
	List<ObjectMapping> getObjectMapping(String application1Id, String object1Type, Long partition1Id, String object1Id) throws DbAccessException;
	
}
