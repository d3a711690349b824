/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertNumberToFloat extends DirectConvert<Number, Float> {

	public static final ConvertNumberToFloat Instance = new ConvertNumberToFloat();

	private ConvertNumberToFloat() {
		super(Number.class, Float.class);
	}

	@Override
	protected Float doConvert(Number value) {
		return value.floatValue();
	}
}
