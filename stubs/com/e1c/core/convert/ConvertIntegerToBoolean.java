/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertIntegerToBoolean extends DirectConvert<Integer, Boolean> {

	public static final ConvertIntegerToBoolean Instance = new ConvertIntegerToBoolean();

	private ConvertIntegerToBoolean() {
		super(Integer.class, Boolean.class);
	}

	@Override
	protected Boolean doConvert(Integer value) {
		return value != 0;
	}
}
