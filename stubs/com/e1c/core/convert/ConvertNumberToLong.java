/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertNumberToLong extends DirectConvert<Number, Long> {

	public static final ConvertNumberToLong Instance = new ConvertNumberToLong();

	private ConvertNumberToLong() {
		super(Number.class, Long.class);
	}

	@Override
	protected Long doConvert(Number value) {
		return value.longValue();
	}
}
