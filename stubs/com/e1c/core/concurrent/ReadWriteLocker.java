/*
 * Replacement of the maker's base library com.e1c.core.concurrent: only the members this project
 * calls. IReadWriteTryLock over a ReentrantReadWriteLock.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.IReadWriteTryLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLocker implements IReadWriteTryLock {

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final ITryLock readLock = new Side(lock.readLock());
	private final ITryLock writeLock = new Side(lock.writeLock());

	@Override
	public ITryLock readLock() {
		return readLock;
	}

	@Override
	public ITryLock writeLock() {
		return writeLock;
	}

	private static final class Side implements ITryLock {

		private final Lock lock;

		Side(Lock lock) {
			this.lock = lock;
		}

		@Override
		public void lock() {
			lock.lock();
		}

		@Override
		public void uninterruptibleLock() {
			// Lock.lock already ignores interrupts and leaves the interrupt status as it is.
			lock.lock();
		}

		@Override
		public boolean tryLock() {
			return lock.tryLock();
		}

		@Override
		public boolean tryLock(long timeoutMillis) {
			try {
				return lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}

		@Override
		public void unlock() {
			lock.unlock();
		}
	}
}
