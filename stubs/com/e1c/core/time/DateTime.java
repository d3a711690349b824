/*
 * Replacement of the maker's base library com.e1c.core.time: only the members this project calls.
 * An immutable point in time kept as Unix milliseconds (UTC).
 */
package com.e1c.core.time;

import com.e1c.base.time.IDateTime;

import java.time.Instant;

public final class DateTime implements IDateTime {

	private final long epochMilli;

	public DateTime(long epochMilli) {
		this.epochMilli = epochMilli;
	}

	@Override
	public long toEpochMilli() {
		return epochMilli;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).epochMilli == epochMilli;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(epochMilli);
	}

	/** ISO-8601 in UTC, e.g. 2020-01-02T03:04:05.006Z. */
	@Override
	public String toString() {
		return Instant.ofEpochMilli(epochMilli).toString();
	}
}
