/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * Picks the first non-null of the given values.
 */
package com.e1c.base;

public final class FirstNotNull {

	private FirstNotNull() {
	}

	public static <T> T of(T first, T second) {
		return first != null ? first : second;
	}
}
