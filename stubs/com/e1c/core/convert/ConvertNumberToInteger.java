/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertNumberToInteger extends DirectConvert<Number, Integer> {

	public static final ConvertNumberToInteger Instance = new ConvertNumberToInteger();

	private ConvertNumberToInteger() {
		super(Number.class, Integer.class);
	}

	@Override
	protected Integer doConvert(Number value) {
		return value.intValue();
	}
}
