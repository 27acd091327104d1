/*
 * Implements the lock DAO with Spring's HibernateTemplate: each finder runs one HQL query with a
 * single positional parameter ?0, and save and update go straight to the template.
 */
package com.galrotor.manager.tools.lock.dao.hibernet;

import com.galrotor.manager.tools.lock.datamodel.USMOptimisticLock;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class USMOptimisticLockDaoImpl extends HibernateDaoSupport implements USMOptimisticLockDao 
{
	@Override
	@SuppressWarnings("unchecked")
	public USMOptimisticLock getOptimisticLockByKey(String key) {
		// this, instead of load because load will always return the proxy, 
		// making our check null useless
		List<USMOptimisticLock> listLock = (List<USMOptimisticLock>) getHibernateTemplate().find(
				"from USMOptimisticLock r where r.lockKey=?0", key);
		// Only the first row is used; an empty result gives null, which callers test to decide
		// whether to insert a new lock.
		return listLock.size()==0 ? null : listLock.get(0);
	}

	@Override
	public long save(USMOptimisticLock lock) {
		// The cast requires the entity's generated identifier to be a Long; any other id type
		// fails with ClassCastException.
		return (Long)getHibernateTemplate().save(lock);
	}
	
	@Override
	public void update(USMOptimisticLock lock) {
		getHibernateTemplate().update(lock);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<USMOptimisticLock> getOptimisticLockByLockStatus(int status)
	{
		return (List<USMOptimisticLock>) getHibernateTemplate().find(
				"from USMOptimisticLock r where r.lockStatus=?0", status);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<USMOptimisticLock> getOptimisticLockAquiredBy(String aquiredBy)
	{
		return (List<USMOptimisticLock>) getHibernateTemplate().find(
				"from USMOptimisticLock r where r.aquiredBy=?0", aquiredBy);
	
	}
}
