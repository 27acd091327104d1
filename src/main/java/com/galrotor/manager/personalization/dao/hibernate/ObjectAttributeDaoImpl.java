/*
 * Object attributes are looked up through the shared generic base DAO by running a named Hibernate
 * query keyed by object type ID. The class also overrides the base hook that supplies the concrete
 * entity class.
 */
package com.galrotor.manager.personalization.dao.hibernate;

import com.galrotor.manager.personalization.dao.ObjectAttributeDao;
import com.galrotor.manager.personalization.datamodel.ObjectAttribute;
import com.galrotor.manager.personalization.datamodel.impl.ObjectAttributeImpl;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.List;

import org.springframework.orm.hibernate5.HibernateTemplate;

public class ObjectAttributeDaoImpl extends BaseDaoImpl<ObjectAttribute, Long> implements ObjectAttributeDao {

	private static final String QUERY_REF_GET_ENTRY = "ObjectAttribute.getObjectTypeID";
	
	
	public List<ObjectAttribute> getPersonalizableAttributes(int objectTypeId){
		HibernateTemplate template = getHibernateTemplate();
		// The int is boxed so it can be bound as the named parameter objectTypeId, and the untyped
		// query result is cast unchecked to a list of attributes.
		return (List<ObjectAttribute>) (template.findByNamedQueryAndNamedParam(
				QUERY_REF_GET_ENTRY,
				"objectTypeId", Integer.valueOf(objectTypeId)));
	}
	

	@Override
	protected Class<? extends ObjectAttribute> getEntityClass()
	{
		return ObjectAttributeImpl.class;
	}


}
