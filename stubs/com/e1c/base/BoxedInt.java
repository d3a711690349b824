/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * A mutable int holder, so lambdas can update a counter read after they return.
 */
package com.e1c.base;

public final class BoxedInt {

	public int value;

	public BoxedInt(int value) {
		this.value = value;
	}

	public static BoxedInt of(int value) {
		return new BoxedInt(value);
	}
}
