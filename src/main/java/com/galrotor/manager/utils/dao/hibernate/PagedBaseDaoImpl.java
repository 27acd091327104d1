/*
 * Adds paged reads to the base DAO by turning a condition and sort order into a Hibernate detached
 * criteria and fetching only one window of the matching rows.
 */
package com.galrotor.manager.utils.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.SortInfo;
import com.galrotor.manager.utils.dao.PagedBaseDao;
import com.galrotor.manager.utils.dao.criteria.ICondition;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * {@see PagedBaseDao}
 * 
 *
 * @param <E> generic object
 * @param <ID> generic object id
 */
public abstract class PagedBaseDaoImpl<E,ID extends Serializable > extends BaseDaoImpl<E, ID> implements PagedBaseDao<E, ID> {

	/**
	 * @see PagedBaseDao#getPage(ICondition, SortInfo[], int, int)
	 */
	@SuppressWarnings("unchecked")
	public List<E> getPage(ICondition criteria, SortInfo[] sort, int firstResult, int numResult) throws DbAccessException {
		DetachedCriteria crit = getDetachedCriteria(criteria, sort);
		// firstResult is a zero-based row offset and numResult the maximum row count, so 20 and 10
		// return the 21st to 30th matching rows.
		return (List<E>) getHibernateTemplate().findByCriteria(crit, firstResult, numResult);
	}
	

}
