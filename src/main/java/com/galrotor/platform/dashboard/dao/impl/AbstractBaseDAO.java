/*
 * Gives concrete DAOs the BaseDAO operations through Spring's HibernateTemplate.
 */
package com.galrotor.platform.dashboard.dao.impl;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Base;
import com.galrotor.platform.dashboard.dao.BaseDAO;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public abstract class AbstractBaseDAO extends HibernateDaoSupport implements BaseDAO {
	
	public Base insert(Base entity) throws DbAccessException {
		// The cast expects a Long generated id; copying it back returns the entity with its id
		// set.
		long id = (Long) getHibernateTemplate().save(entity);
		entity.setId(id);
		return entity;
	}

	public void update(Base entity) throws DbAccessException {
		getHibernateTemplate().update(entity);
	}

	public void delete(Base entity) throws DbAccessException {
		getHibernateTemplate().delete(entity);
	}

	public Base findByPrimaryKey(Class entityClass, long primaryKey) throws DbAccessException {
		// Flushing first writes pending session changes before load, which may return a proxy
		// rather than query at once.
		getHibernateTemplate().getSessionFactory().getCurrentSession().flush();
		Base b = (Base) getHibernateTemplate().load(entityClass, primaryKey);
		return b;
	}
}
