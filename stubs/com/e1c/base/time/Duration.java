/*
 * Replacement of the maker's base library com.e1c.base.time: only the members this project calls.
 * An immutable length of time kept in milliseconds.
 */
package com.e1c.base.time;

public final class Duration {

	public static final Duration ZERO = new Duration(0);

	private final long millis;

	private Duration(long millis) {
		this.millis = millis;
	}

	public static Duration ofMillis(long millis) {
		return millis == 0 ? ZERO : new Duration(millis);
	}

	public static Duration ofSeconds(long seconds) {
		return ofMillis(Math.multiplyExact(seconds, 1000L));
	}

	public boolean isZero() {
		return millis == 0;
	}

	public long toMillis() {
		return millis;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Duration && ((Duration) o).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	@Override
	public String toString() {
		return millis + " ms";
	}
}
