package com.galrotor.management.util;

/**
 * A mutable counter, used by the lock classes in ReentrantReadWriteLock to
 * track the hold depth.
 */
public class Counter {
	/**
	 * Mutated directly by the owning lock, from one thread only, since each counter lives in a
	 * ThreadLocal.
	 */
	public int count;

	public Counter() {
	}

	public Counter(int initialValue) {
		count = initialValue;
	}
}
