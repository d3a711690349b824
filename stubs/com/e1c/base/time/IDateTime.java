/*
 * Replacement of the maker's base library com.e1c.base.time: only the members this project calls.
 * A point in time.
 */
package com.e1c.base.time;

public interface IDateTime {

	/** Milliseconds since 1970-01-01T00:00:00Z. */
	long toEpochMilli();
}
