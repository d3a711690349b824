/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToIntegerLoyal extends DirectConvert<String, Integer> {

	public static final ConvertStringToIntegerLoyal Instance = new ConvertStringToIntegerLoyal();

	private ConvertStringToIntegerLoyal() {
		super(String.class, Integer.class);
	}

	@Override
	protected Integer doConvert(String value) {
		return Integer.valueOf(loyal(value));
	}
}
