/*
 * Persistence operations for lock rows: lookup by key, status or holder, insert returning the
 * generated id, and update.
 */
package com.galrotor.manager.tools.lock.dao.hibernet;

import com.galrotor.manager.tools.lock.datamodel.USMOptimisticLock;

import java.util.List;

public interface USMOptimisticLockDao
{
	USMOptimisticLock getOptimisticLockByKey(String lockKey);
	long save(USMOptimisticLock arg0);
	void update(USMOptimisticLock arg0);
	List<USMOptimisticLock> getOptimisticLockByLockStatus(int status);
	List<USMOptimisticLock> getOptimisticLockAquiredBy(String aquiredBy);
}
