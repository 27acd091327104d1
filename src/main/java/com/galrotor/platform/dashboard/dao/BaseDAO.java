/*
 * Declares the generic persistence operations on Base entities: insert, update, delete and lookup
 * by entity class and primary key, each able to raise DbAccessException.
 */
package com.galrotor.platform.dashboard.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.Base;

public interface BaseDAO {
	public Base insert(Base entity) throws DbAccessException;

	public void update(Base entity) throws DbAccessException;

	public void delete(Base entity) throws DbAccessException;

	public Base findByPrimaryKey(Class entityClass, long primaryKey) throws DbAccessException;
}
