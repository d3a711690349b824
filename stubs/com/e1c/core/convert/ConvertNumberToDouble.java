/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertNumberToDouble extends DirectConvert<Number, Double> {

	public static final ConvertNumberToDouble Instance = new ConvertNumberToDouble();

	private ConvertNumberToDouble() {
		super(Number.class, Double.class);
	}

	@Override
	protected Double doConvert(Number value) {
		return value.doubleValue();
	}
}
