/*
 * Replacement of the maker's base library com.e1c.core.concurrent: only the members this project
 * calls. Checks for a pending interrupt of the current thread.
 */
package com.e1c.core.concurrent;

import com.e1c.base.exception.UncheckedError;

public final class ThreadTools {

	private ThreadTools() {
	}

	/**
	 * Throws an unchecked error wrapping InterruptedException when the current thread is
	 * interrupted; the interrupt status stays set.
	 */
	public static void checkThreadInterruption() {
		if (Thread.currentThread().isInterrupted())
			throw new UncheckedError(new InterruptedException("The thread is interrupted"));
	}
}
