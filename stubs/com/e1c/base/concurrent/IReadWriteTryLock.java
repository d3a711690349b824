/*
 * Replacement of the maker's base library com.e1c.base.concurrent: only the members this project
 * calls. A read-write lock whose sides can also be tried, with a timeout in milliseconds.
 */
package com.e1c.base.concurrent;

public interface IReadWriteTryLock {

	ITryLock readLock();

	ITryLock writeLock();

	/** One side of the lock. */
	interface ITryLock {

		void lock();

		/** Waits for the lock, ignoring interrupts, and keeps the interrupt status. */
		void uninterruptibleLock();

		boolean tryLock();

		/** Waits at most timeoutMillis; false when the lock was not taken. */
		boolean tryLock(long timeoutMillis);

		void unlock();
	}
}
