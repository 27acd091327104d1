/*
 * Declares create, read, update and delete of stored personalization records, on top of the
 * generic BaseDao for Personalization entities keyed by Long.
 */
package com.galrotor.manager.personalization.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.datamodel.Personalization;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.dao.BaseDao;

public interface PersonalizationDao extends BaseDao<Personalization, Long>
{
	void addPersonalization(Personalization personalization) throws DbAccessException;

	/**
	 * Finds the record of one user for an object type id and object id; the Hibernate
	 * implementation returns null when none exists.
	 */
	Personalization getPersonalization(User user, int objectType,long objectID) throws DbAccessException;

	void editPersonalization(Personalization personalization) throws DbAccessException;

	void deletePersonalization(Personalization personalization) throws DbAccessException;
	
}
