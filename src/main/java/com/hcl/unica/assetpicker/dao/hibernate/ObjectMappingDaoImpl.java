/*
 * Answers object-mapping lookups by running named Hibernate queries through the HibernateTemplate
 * inherited from BaseDaoImpl. Each method binds its arguments to named query parameters and
 * returns the resulting list. Any Spring DataAccessException is logged and rethrown as a
 * DbAccessException, so callers see only that type.
 */
package com.hcl.unica.assetpicker.dao.hibernate;

import com.hcl.unica.assetpicker.dao.ObjectMappingDao;
import com.hcl.unica.assetpicker.datamodel.ObjectMapping;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class ObjectMappingDaoImpl extends
		BaseDaoImpl<ObjectMapping, Long> implements ObjectMappingDao {
	
	/**
	 * Named-query names; the queries must be defined in the Hibernate mapping, and their parameter
	 * names must match the strings bound below.
	 */
	private static final String GET_OBJECTMAPPING = "ObjectMapping.GetObjectMapping";
	private static final String GET_OBJECTMAPPING_BY_OBJECT_ID = "ObjectMapping.GetObjectMappingWithObjectId";

	@Override
	protected Class<? extends ObjectMapping> getEntityClass() {
		return null;
	}
	
	@Override
	public List<ObjectMapping> getObjectMapping(
			String application1Id, 
			String object1Type,
			Long partition1Id)
			throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering getObjectMapping(" + application1Id + "," +
					object1Type + "," + partition1Id + ")...");
		}
		try {
			// Names and values are parallel arrays: the i-th name binds the i-th value, so
			// "partition1Id" at index 2 takes the Long partition1Id. Adding a parameter means
			// adding it at the same index in both arrays.
			HibernateTemplate template = getHibernateTemplate();
			// Load Objectmapping collection by named query.
			List<ObjectMapping> objectMapping = (List<ObjectMapping>) template.findByNamedQueryAndNamedParam(
					GET_OBJECTMAPPING,
					new String[] { "application1Id", "object1Type", "partition1Id"},
					new Object[] { application1Id,  object1Type, partition1Id });

			return objectMapping;
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			// The original exception is passed as the cause, so the stack trace of the database
			// failure is kept.
			throw DbAccessException.sql(
					"getObjectMapping failed", dae);
		}
	}
	
	@Override
	public List<ObjectMapping> getObjectMapping(
			String application1Id,
			String object1Type,
			Long partition1Id,
			String object1Id)
			throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Entering getObjectMapping(" + application1Id + "," +
					object1Type + "," + partition1Id + "," + object1Id +")...");
		}
		try {
			// Binds the same three parameters as the other lookup plus "object1Id" at index 3.
			HibernateTemplate template = getHibernateTemplate();
			// Load Objectmapping collection by named query.
			List<ObjectMapping> objectMapping = (List<ObjectMapping>) template.findByNamedQueryAndNamedParam(
					GET_OBJECTMAPPING_BY_OBJECT_ID,
					new String[] { "application1Id", "object1Type",
						 "partition1Id", "object1Id"},
					new Object[] { application1Id,  object1Type,partition1Id,
							object1Id });

			return objectMapping;
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(
					"getObjectMapping failed", dae);
		}
	}
}
