/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToLongLoyal extends DirectConvert<String, Long> {

	public static final ConvertStringToLongLoyal Instance = new ConvertStringToLongLoyal();

	private ConvertStringToLongLoyal() {
		super(String.class, Long.class);
	}

	@Override
	protected Long doConvert(String value) {
		return Long.valueOf(loyal(value));
	}
}
