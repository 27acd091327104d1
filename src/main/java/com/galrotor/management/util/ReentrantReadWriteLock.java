package com.galrotor.management.util;

/**
 * A simplification of java.util.concurrent.locks.ReentrantReadWriteLock.
 * Waiting requests are granted in the order they were queued; all waiting
 * readers share a single selector node and are released together.
 */
public class ReentrantReadWriteLock {
	public class ReadLock {
		private final ThreadLocal depthCounter;

		private ReadLock() {
			depthCounter = new ThreadLocal();
		}

		private OpenLinkedList.Node tryLock(boolean wait) {
			Counter depth = (Counter)depthCounter.get();

			if (depth != null) {
				depth.count++;
				return null;
			} else {
				synchronized (lock) {
					// With no writer, a new reader is admitted only while the queue is empty, so
					// queued writers are not starved; the write owner may always take a read lock.
					if ((writeOwner == null) ? pendingSelectors.isEmpty() : (writeOwner == Thread.currentThread())) {
						activeReaderCount++;
						depthCounter.set(new Counter(1));

						return null;
					} else {
						if (wait) {
							// Every waiting reader is counted against one shared selector, which
							// is queued once and released for all of them together.
							waitingReaderCount++;
							if (!pendingSelectors.containsNode(readSelector)) {
								pendingSelectors.appendNode(readSelector);
							}
						}

						// Also returned when not waiting, so the public tryLock sees a non-null
						// result as failure without queueing anything.
						return readSelector;
					}
				}
			}
		}

		/**
		 * Acquires the read lock.
		 * <p>
		 * Acquires the read lock if no thread currently holds it for writing and
		 * no thread is waiting to acquire the write lock.
		 * <ul>
		 * <li>If the write lock is not held by another thread and either there are
		 * no threads waiting for the write lock or the current thread holds the
		 * write lock, the read hold count is incremented and the method returns
		 * immediately.
		 * <li>If the write lock is held by another thread, or if there are other
		 * threads waiting for the write lock when the current thread does not hold
		 * it, the current thread becomes disabled for thread scheduling purposes
		 * and lies dormant until the read lock has been acquired.
		 * </ul>
		 * All read locks are reentrant.
		 */
		public void lock() {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector != null) {
				// Waits on the selector captured here; the releasing thread swaps in a fresh
				// readSelector after setting this one to TRUE.
				synchronized (selector) {
					// Loops so spurious wakeups do not admit the reader early; interrupts are
					// swallowed and waiting resumes.
					while (selector.getValue() != Boolean.TRUE) {
						try {
							selector.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				// activeReaderCount was already raised by the releasing thread, so only the depth
				// is recorded here.
				depthCounter.set(new Counter(1));
			}
		}

		/**
		 * Acquires the read lock unless the current thread is interrupted while
		 * waiting.
		 * <p>
		 * Acquires the read lock if no thread currently holds it for writing and
		 * no thread is waiting to acquire the write lock.
		 * <ul>
		 * <li>If the write lock is not held by another thread and either there are
		 * no threads waiting for the write lock or the current thread holds the
		 * write lock, the read hold count is incremented and the method returns
		 * immediately.
		 * <li>If the write lock is held by another thread, or if there are other
		 * threads waiting for the write lock when the current thread does not hold
		 * it, the current thread becomes disabled for thread scheduling purposes
		 * and lies dormant until one of two things happens:
		 * <ul>
		 * <li>The read lock has been acquired by the current thread; or
		 * <li>Some other thread <i>interrupts</i> the current thread.
		 * </ul>
		 * </ul>
		 * If the current thread has its interrupted status set when it starts
		 * waiting, or is <i>interrupted</i> while waiting to acquire the read
		 * lock, then {@code InterruptedException} is thrown and the current
		 * thread's interrupted status is cleared.
		 *
		 * @throws InterruptedException
		 *             if the current thread is interrupted while waiting
		 */
		public void lockInterruptibly() throws InterruptedException {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector != null) {
				try {
					synchronized (selector) {
						// An interrupt withdraws this reader below, unless the grant has already
						// made it an active reader.
						while (selector.getValue() != Boolean.TRUE) {
							selector.wait();
						}
					}
				} catch (InterruptedException e) {
					synchronized (lock) {
						synchronized (selector) {
							if (selector.getValue() != Boolean.TRUE) {
								if (--waitingReaderCount == 0) {
									pendingSelectors.removeNode(readSelector);
								}

								throw e;
							}
						}
					}

					Thread.currentThread().interrupt();
				}

				depthCounter.set(new Counter(1));
			}
		}

		/**
		 * Acquires the read lock only if it can be granted at the time of
		 * invocation.
		 * <ul>
		 * <li>If the write lock is not held by another thread and either there are
		 * no threads waiting for the write lock or the current thread holds the
		 * write lock, the read hold count is incremented and the method returns
		 * immediately.
		 * <li>If the write lock is held by another thread, or another thread is
		 * waiting for it, then <b>false</b> is returned without waiting.
		 * </ul>
		 * All read locks are reentrant.
		 *
		 * @return <b>true</b> if the lock was acquired
		 */
		public boolean tryLock() {
			return (tryLock(false) == null);
		}

		/**
		 * Acquires the read lock if no thread currently holds it for writing and
		 * no thread is waiting to acquire the write lock.
		 * <ul>
		 * <li>If the write lock is not held by another thread and either there are
		 * no threads waiting for the write lock or the current thread holds the
		 * write lock, the read hold count is incremented and the method returns
		 * immediately.
		 * <li>If the write lock is held by another thread, or if there are other
		 * threads waiting for the write lock when the current thread does not hold
		 * it, the current thread becomes disabled for thread scheduling purposes
		 * and lies dormant until one of three things happens:
		 * <ul>
		 * <li>The read lock has been acquired by the current thread; or
		 * <li>Some other thread <i>interrupts</i> the current thread; or
		 * <li>The specified waiting time elapses.
		 * </ul>
		 * </ul>
		 * If the read lock is acquired, {@code true} is returned.
		 * <p>
		 * If the current thread has its interrupted status set when it starts
		 * waiting, or is <i>interrupted</i> while waiting to acquire the read
		 * lock, then {@code InterruptedException} is thrown and the current
		 * thread's interrupted status is cleared.
		 *
		 * @param timeout
		 *            the time to wait for the read lock, in milliseconds
		 *
		 * @return <b>true</b> if the lock was acquired
		 *
		 * @throws InterruptedException
		 *             if the current thread is interrupted while waiting
		 */
		public boolean tryLock(long timeout) throws InterruptedException {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector == null) {
				return true;
			} else {
				InterruptedException interrupted = null;

				synchronized (selector) {
					if (selector.getValue() == Boolean.TRUE) {
						depthCounter.set(new Counter(1));
						return true;
					}

					try {
						selector.wait(timeout);
					} catch (InterruptedException e) {
						interrupted = e;
						Thread.currentThread().interrupt();
					}

					if (selector.getValue() == Boolean.TRUE) {
						depthCounter.set(new Counter(1));
						return true;
					}
				}

				// The lock monitor is taken before the selector, matching the unlock paths, so the
				// grant cannot slip in between the check and the withdrawal.
				synchronized (lock) {
					synchronized (selector) {
						if (selector.getValue() == Boolean.TRUE) {
							depthCounter.set(new Counter(1));
							return true;
						} else {
							// The shared selector is dequeued only when the last waiting reader
							// gives up, because the others still wait on it.
							if (--waitingReaderCount == 0) {
								pendingSelectors.removeNode(readSelector);
							}

							if (interrupted != null) {
								Thread.interrupted();
								throw interrupted;
							}

							return false;
						}
					}
				}
			}
		}

		/**
		 * Attempts to release this lock.
		 * <p>
		 * If the current thread is the holder of this lock then the hold count is
		 * decremented. If the hold count is now zero then the lock is released. If
		 * the current thread is not the holder of this lock then {@link
		 * IllegalStateException} is thrown.
		 *
		 * @throws IllegalStateException
		 *             if the current thread does not hold this lock
		 */
		public void unlock() {
			Counter depth = (Counter)depthCounter.get();

			if (depth != null) {
				if (--depth.count == 0) {
					depthCounter.set(null);

					synchronized (lock) {
						// Only the last reader hands over, and only to a writer, since a read
						// selector is never queued ahead of an idle lock.
						if (--activeReaderCount == 0) {
							if (writeOwner == null) {
								OpenLinkedList.Node selector = pendingSelectors.getFirstNode();

								// Ownership is handed over here under the lock, so the woken
								// writer finds writeOwner already set to itself.
								if ((selector != null) && pendingSelectors.removeNode(selector)) {
									synchronized (selector) {
										writeOwner = (Thread)selector.getValue();

										// Null marks the grant for a writer selector, whose value
										// otherwise holds the waiting thread.
										selector.setValue(null);
										selector.notify();
									}
								}
							}
						}
					}
				}
			} else {
				throw new IllegalStateException("thread does not have lock: " + Thread.currentThread());
			}
		}
	}

	public class WriteLock {
		private final ThreadLocal depthCounter;

		private WriteLock() {
			depthCounter = new ThreadLocal();
		}

		private OpenLinkedList.Node tryLock(boolean wait) {
			Counter depth = (Counter)depthCounter.get();

			if (depth != null) {
				depth.count++;
				return null;
			} else if (readLock.depthCounter.get() != null) {
				throw new IllegalStateException("cannot upgrade read lock to write lock");
			} else {
				Thread currentThread = Thread.currentThread();

				synchronized (lock) {
					if ((writeOwner == null) && (activeReaderCount == 0)) {
						writeOwner = currentThread;
						depthCounter.set(new Counter(1));
						return null;
					} else {
						// Each writer gets its own selector holding its thread, so it can be
						// granted and woken individually.
						OpenLinkedList.Node selector = new OpenLinkedList.Node(currentThread);

						if (wait) {
							pendingSelectors.appendNode(selector);
						}

						return selector;
					}
				}
			}
		}

		/**
		 * Acquires the write lock.
		 * <p>
		 * Acquires the write lock if neither the read nor write lock are held by
		 * another thread.
		 * <ul>
		 * <li>If the write lock is not held by another thread and there are no
		 * read locks held by any threads, the write hold count is incremented and
		 * the method returns immediately.
		 * <li>If the current thread already holds the write lock, the hold count
		 * is incremented and the method returns immediately.
		 * <li>If the read or write lock is held by another thread, the current
		 * thread becomes disabled for thread scheduling purposes and lies dormant
		 * until the write lock has been acquired.
		 * </ul>
		 */
		public void lock() {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector != null) {
				synchronized (selector) {
					// Loops so spurious wakeups do not admit the writer early; interrupts are
					// swallowed and waiting resumes.
					while (selector.getValue() != null) {
						try {
							selector.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				depthCounter.set(new Counter(1));
			}
		}

		/**
		 * Acquires the write lock unless the current thread is interrupted while
		 * waiting.
		 * <p>
		 * Acquires the write lock if neither the read nor write lock are held by
		 * another thread.
		 * <ul>
		 * <li>If the write lock is not held by another thread and there are no read
		 * locks held by any threads, the write hold count is incremented and the
		 * method returns immediately.
		 * <li>If the current thread already holds the write lock, the hold count
		 * is incremented and the method returns immediately.
		 * <li>If the read or write lock is held by another thread, the current
		 * thread becomes disabled for thread scheduling purposes and lies dormant
		 * until one of two things happens:
		 * <ul>
		 * <li>The write lock is acquired by the current thread; or
		 * <li>Some other thread <i>interrupts</i> the current thread.
		 * </ul>
		 * </ul>
		 * If the current thread has its interrupted status set when it starts
		 * waiting, or is <i>interrupted</i> while waiting to acquire the write
		 * lock, then {@code InterruptedException} is thrown and the current
		 * thread's interrupted status is cleared.
		 *
		 * @throws InterruptedException
		 *             if the current thread is interrupted while waiting
		 */
		public void lockInterruptibly() throws InterruptedException {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector != null) {
				try {
					synchronized (selector) {
						// An interrupt dequeues this selector below, unless the write lock has
						// already been handed to this thread.
						while (selector.getValue() != null) {
							selector.wait();
						}
					}
				} catch (InterruptedException e) {
					synchronized (lock) {
						synchronized (selector) {
							if (selector.getValue() != null) {
								withdraw(selector);
								throw e;
							}
						}
					}

					Thread.currentThread().interrupt();
				}

				depthCounter.set(new Counter(1));
			}
		}

		/**
		 * Acquires the write lock only if it is not held by another thread at the
		 * time of invocation.
		 * <p>
		 * Acquires the write lock if neither the read nor write lock are held by
		 * another thread.
		 * <ul>
		 * <li>If the write lock is not held by another thread and there are no
		 * read locks held by any threads, the write hold count is incremented and
		 * the method returns immediately.
		 * <li>If the current thread already holds the write lock, the hold count
		 * is incremented and the method returns immediately.
		 * <li>If the read or write lock is held by another thread, then
		 * <b>false</b> is returned without waiting.
		 * </ul>
		 *
		 * @return <b>true</b> if the lock was acquired
		 */
		public boolean tryLock() {
			return (tryLock(false) == null);
		}

		/**
		 * Acquires the write lock if neither the read nor write lock are held by
		 * another thread within the given waiting time and the current thread has
		 * not been {@linkplain Thread#interrupt interrupted}.
		 * <p>
		 * Acquires the write lock if neither the read nor write lock are held by
		 * another thread.
		 * <ul>
		 * <li>If the write lock is not held by another thread and there are no
		 * read locks held by any threads, the write hold count is incremented and
		 * the method returns immediately.
		 * <li>If the current thread already holds this lock, then the hold count
		 * is incremented by one and the method returns <b>true</b>.
		 * <li>If the lock is held by another thread, the current thread becomes
		 * disabled for thread scheduling purposes and lies dormant until one of
		 * three things happens:
		 * <ul>
		 * <li>The write lock is acquired by the current thread; or
		 * <li>Some other thread <i>interrupts</i> the current thread; or
		 * <li>The specified waiting time elapses
		 * </ul>
		 * </ul>
		 * If the write lock is acquired then the value <b>true</b> is returned.
		 * <p>
		 * If the current thread has its interrupted status set when it starts
		 * waiting, or is <i>interrupted</i> while waiting to acquire the lock,
		 * then {@code InterruptedException} is thrown and the current thread's
		 * interrupted status is cleared.
		 *
		 * @param timeout
		 *            the time to wait for the write lock, in milliseconds
		 *
		 * @return <b>true</b> if the lock was acquired
		 *
		 * @throws InterruptedException
		 *             if the current thread is interrupted while waiting
		 */
		public boolean tryLock(long timeout) throws InterruptedException {
			OpenLinkedList.Node selector = tryLock(true);

			if (selector == null) {
				return true;
			} else {
				InterruptedException interrupted = null;

				synchronized (selector) {
					if (selector.getValue() == null) {
						depthCounter.set(new Counter(1));
						return true;
					}

					try {
						selector.wait(timeout);
					} catch (InterruptedException e) {
						interrupted = e;
						Thread.currentThread().interrupt();
					}

					if (selector.getValue() == null) {
						depthCounter.set(new Counter(1));
						return true;
					}
				}

				synchronized (lock) {
					synchronized (selector) {
						if (selector.getValue() == null) {
							depthCounter.set(new Counter(1));
							return true;
						}

						withdraw(selector);

						if (interrupted != null) {
							Thread.interrupted();
							throw interrupted;
						}

						return false;
					}
				}
			}
		}

		/**
		 * Withdraws an abandoned request for the write lock; called holding {@code lock} and the
		 * selector's monitor.
		 */
		private void withdraw(OpenLinkedList.Node selector) {
			if (pendingSelectors.removeNode(selector) && (writeOwner == null) && (waitingReaderCount != 0) && (pendingSelectors.getFirstNode() == readSelector)) {
				// The abandoned request was blocking the waiting readers; release them.
				if (pendingSelectors.removeNode(readSelector)) {
					synchronized (readSelector) {
						// Waiting readers become active at once, so each skips the
						// counter update on waking and only records its depth.
						activeReaderCount += waitingReaderCount;
						waitingReaderCount = 0;

						readSelector.setValue(Boolean.TRUE);
						readSelector.notifyAll();

						// A fresh selector keeps later readers off the one just
						// granted, which must stay TRUE for the threads still waking.
						readSelector = new OpenLinkedList.Node(Boolean.FALSE);
					}
				}
			}
		}

		/**
		 * Attempts to release this lock.
		 * <p>
		 * If the current thread is the holder of this lock then the hold count is
		 * decremented. If the hold count is now zero then the lock is released. If
		 * the current thread is not the holder of this lock then {@link
		 * IllegalStateException} is thrown.
		 *
		 * @throws IllegalStateException
		 *             if the current thread does not hold this lock
		 */
		public void unlock() {
			Counter depth = (Counter)depthCounter.get();

			if (depth != null) {
				if (--depth.count == 0) {
					depthCounter.set(null);

					synchronized (lock) {
						// Cleared before picking a successor; if no one is queued the lock is
						// simply left free.
						writeOwner = null;

						OpenLinkedList.Node selector = pendingSelectors.getFirstNode();

						if (selector != null) {
							// Readers are woken only when their selector is first in line, which
							// keeps queue order across readers and writers.
							if (selector == readSelector) {
								if (pendingSelectors.removeNode(selector)) {
									synchronized (readSelector) {
										activeReaderCount += waitingReaderCount;
										waitingReaderCount = 0;

										readSelector.setValue(Boolean.TRUE);
										readSelector.notifyAll();

										readSelector = new OpenLinkedList.Node(Boolean.FALSE);
									}
								}
							} else if ((activeReaderCount == 0) && pendingSelectors.removeNode(selector)) {
								synchronized (selector) {
									writeOwner = (Thread)selector.getValue();

									selector.setValue(null);
									selector.notify();
								}
							}
						}
					}
				}
			} else {
				throw new IllegalStateException("thread does not have lock: " + Thread.currentThread());
			}
		}
	}

	private Thread writeOwner;
	private int activeReaderCount;
	private int waitingReaderCount;

	private final OpenLinkedList pendingSelectors;
	/**
	 * Replaced every time waiting readers are granted, so it always refers to the node for readers
	 * not yet released.
	 */
	private OpenLinkedList.Node readSelector;

	/**
	 * Guards all fields above; selector monitors are only taken while holding it, or alone by the
	 * waiting thread.
	 */
	private final Object lock;
	private final ReadLock readLock;
	private final WriteLock writeLock;

	/**
	 * Creates a new ReentrantReadWriteLock instance.
	 */
	public ReentrantReadWriteLock() {
		writeOwner = null;

		pendingSelectors = new OpenLinkedList();
		readSelector = new OpenLinkedList.Node(Boolean.FALSE);

		lock = new Object();
		readLock = new ReadLock();
		writeLock = new WriteLock();
	}

	/**
	 * Returns the lock used for reading.
	 *
	 * @return the lock used for reading
	 */
	public ReadLock readLock() {
		return readLock;
	}

	/**
	 * Returns the lock used for writing.
	 *
	 * @return the lock used for writing
	 */
	public WriteLock writeLock() {
		return writeLock;
	}
}
