/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToShortLoyal extends DirectConvert<String, Short> {

	public static final ConvertStringToShortLoyal Instance = new ConvertStringToShortLoyal();

	private ConvertStringToShortLoyal() {
		super(String.class, Short.class);
	}

	@Override
	protected Short doConvert(String value) {
		return Short.valueOf(loyal(value));
	}
}
