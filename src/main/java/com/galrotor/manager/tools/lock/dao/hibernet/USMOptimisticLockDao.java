/*
 * Reads and writes USMOptimisticLock rows by key, lock status or acquiring host; save returns the
 * new row's generated id as a long.
 */
package com.galrotor.manager.tools.lock.dao.hibernet;

import com.galrotor.manager.tools.lock.datamodel.USMOptimisticLock;

import java.util.List;

public interface USMOptimisticLockDao
{
	USMOptimisticLock getOptimisticLockByKey(String lockKey);
	long save(USMOptimisticLock lock);
	void update(USMOptimisticLock lock);
	List<USMOptimisticLock> getOptimisticLockByLockStatus(int status);
	List<USMOptimisticLock> getOptimisticLockAquiredBy(String aquiredBy);
}
