/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * A mutable long holder, so lambdas can update a total read after they return.
 */
package com.e1c.base;

public final class BoxedLong {

	public long value;

	public BoxedLong(long value) {
		this.value = value;
	}

	public static BoxedLong of(long value) {
		return new BoxedLong(value);
	}
}
