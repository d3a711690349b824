/*
 * Replacement of the maker's base library com.e1c.core.concurrent: only the members this project
 * calls. A sleep that an interrupt cuts short without an exception.
 */
package com.e1c.core.concurrent;

public final class ThreadSleep {

	private ThreadSleep() {
	}

	/** Sleeps millis; on an interrupt returns at once and keeps the interrupt status set. */
	public static void sleepCancelable(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
