/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToFloat extends DirectConvert<String, Float> {

	public static final ConvertStringToFloat Instance = new ConvertStringToFloat();

	private ConvertStringToFloat() {
		super(String.class, Float.class);
	}

	@Override
	protected Float doConvert(String value) {
		return Float.valueOf(value.trim());
	}
}
