/*
 * Declares the lookup of the attributes that can be personalized for one object type id.
 */
package com.galrotor.manager.personalization.dao;

import com.galrotor.manager.personalization.datamodel.ObjectAttribute;

import java.util.List;

public interface ObjectAttributeDao{

	List<ObjectAttribute> getPersonalizableAttributes(int objectTypeId);
}
