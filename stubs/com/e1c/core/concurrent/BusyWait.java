/*
 * Replacement of the maker's base library com.e1c.core.concurrent: only the members this project
 * calls. Polls a condition with pauses until it holds or the time runs out.
 */
package com.e1c.core.concurrent;

import java.util.function.BooleanSupplier;

public final class BusyWait {

	private BusyWait() {
	}

	/**
	 * Checks condition, pausing pausesMillis[0], [1], ... between checks (the last pause repeats),
	 * until it holds or timeoutMillis has passed. An interrupt ends the wait without an exception
	 * and stays set. Returns whether the condition held at the last check.
	 */
	public static boolean waitSilent(long timeoutMillis, BooleanSupplier condition, int[] pausesMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		int i = 0;
		while (true) {
			if (condition.getAsBoolean())
				return true;
			long left = deadline - System.currentTimeMillis();
			if (left <= 0 || Thread.currentThread().isInterrupted())
				return false;
			int pause = pausesMillis.length == 0 ? 10 : pausesMillis[Math.min(i++, pausesMillis.length - 1)];
			try {
				Thread.sleep(Math.min(pause, left));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return condition.getAsBoolean();
			}
		}
	}
}
