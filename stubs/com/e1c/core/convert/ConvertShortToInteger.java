/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertShortToInteger extends DirectConvert<Short, Integer> {

	public static final ConvertShortToInteger Instance = new ConvertShortToInteger();

	private ConvertShortToInteger() {
		super(Short.class, Integer.class);
	}

	@Override
	protected Integer doConvert(Short value) {
		return value.intValue();
	}
}
