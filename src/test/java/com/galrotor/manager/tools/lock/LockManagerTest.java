package com.galrotor.manager.tools.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.tools.ManagerContextTestBase;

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
}
