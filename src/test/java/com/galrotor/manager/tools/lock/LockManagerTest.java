package com.galrotor.manager.tools.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.tools.ManagerContextTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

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
        LockManager locks = LockManager.getInstance();
        String key = unique("lockRace");
        assertEquals(1, holdersOfARace(locks, key));
        locks.releaseLock(key);
    }

    /** Eight threads racing, a few times, to take one released lock: one gets it, the others are told no. */
    @Test
    public void racingForAReleasedLockGivesOneHolder() throws Exception {
        LockManager locks = LockManager.getInstance();
        String key = unique("lockRace");
        assertTrue(locks.acquireLock(key));
        for (int race = 0; race < 3; race++) {
            assertTrue(locks.releaseLock(key));
            assertEquals(1, holdersOfARace(locks, key));
        }
        locks.releaseLock(key);
    }

    /** How many of eight threads that ask for the lock at once get it. */
    private static int holdersOfARace(final LockManager locks, final String key) throws Exception {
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
        return holders;
    }

    /** The threads named as the pools of Executors name theirs that are not among the given ones. */
    private static List<Thread> newPoolThreads(Set<Thread> before) {
        List<Thread> started = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                started.add(thread);
            }
        }
        return started;
    }

    /**
     * A LockManager bean of a context of its own, set up, proxied and then handed out by
     * getInstance(), as the platform's is: one unlocker thread, which ends when the context closes.
     */
    @Test
    public void unlockerStartsOnceAndEndsWithItsContext() throws Exception {
        assertNotNull(LockManager.getInstance());
        ApplicationContext platform = LockManager.appContext;
        Field instance = LockManager.class.getDeclaredField("manager");
        instance.setAccessible(true);
        Object platformManager = instance.get(null);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        StaticApplicationContext context = new StaticApplicationContext(platform);
        context.registerSingleton(LockManager.LOCK_MANAGER_BEAN, LockManager.class, new MutablePropertyValues()
                .add("lockDao", platform.getBean("USMOptimisticLockDao"))
                .add("sessionFactory", platform.getBean("sessionFactory")));
        context.registerSingleton("proxies", BeanNameAutoProxyCreator.class, new MutablePropertyValues()
                .add("proxyTargetClass", true).add("beanNames", LockManager.LOCK_MANAGER_BEAN));
        try {
            context.refresh();
            instance.set(null, null);
            LockManager.getInstance();
            List<Thread> started = newPoolThreads(before);
            assertEquals(1, started.size());
            context.close();
            for (Thread thread : started) {
                thread.join(10000);
                assertFalse("the unlocker outlived its context", thread.isAlive());
            }
        } finally {
            context.close();
            LockManager.appContext = platform;
            instance.set(null, platformManager);
        }
    }
}
