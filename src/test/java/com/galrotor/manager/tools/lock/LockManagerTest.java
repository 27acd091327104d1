package com.galrotor.manager.tools.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.tools.ManagerContextTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * The record lock kept in the database: one holder at a time until it is released or taken
 * forcefully.
 */
public class LockManagerTest extends ManagerContextTestBase {

    @Test
    public void lockHasOneHolderUntilReleased() {
        LockManager locks = LockManager.getInstance();
        String key = unique("lockTest");
        assertTrue("new lock", locks.acquireLock(key));
        assertFalse("lock taken twice", locks.acquireLock(key));
        assertTrue("forced", locks.acquireLock(key, true));
        assertTrue(locks.releaseLock(key));
        assertTrue("released lock", locks.acquireLock(key));
        locks.releaseLock(key);
    }

    /** Eight threads racing to add one new lock: one gets it, the others are told no. */
    @Test
    public void racingForANewLockGivesOneHolder() throws Exception {
        final LockManager locks = LockManager.getInstance();
        final String key = unique("lockRace");
        final CountDownLatch start = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
        for (int i = 0; i < 8; i++) {
            results.add(pool.submit(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    start.await();
                    return locks.acquireLock(key);
                }
            }));
        }
        start.countDown();
        int holders = 0;
        for (Future<Boolean> result : results) {
            holders += result.get() ? 1 : 0;
        }
        pool.shutdown();
        assertEquals(1, holders);
        locks.releaseLock(key);
    }
}
