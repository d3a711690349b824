/*
 * Replacement of the maker's base library com.e1c.core.math: only the members this project calls.
 * Exact narrowing of numbers.
 */
package com.e1c.core.math;

public final class Calc {

	private Calc() {
	}

	/** The value as a short; throws ArithmeticException when it does not fit. */
	public static short toShortExact(int value) {
		if (value != (short) value)
			throw new ArithmeticException("short overflow: " + value);
		return (short) value;
	}
}
