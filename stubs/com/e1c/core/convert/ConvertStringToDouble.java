/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToDouble extends DirectConvert<String, Double> {

	public static final ConvertStringToDouble Instance = new ConvertStringToDouble();

	private ConvertStringToDouble() {
		super(String.class, Double.class);
	}

	@Override
	protected Double doConvert(String value) {
		return Double.valueOf(value.trim());
	}
}
