/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertStringToBoolean extends DirectConvert<String, Boolean> {

	public static final ConvertStringToBoolean Instance = new ConvertStringToBoolean();

	private ConvertStringToBoolean() {
		super(String.class, Boolean.class);
	}

	@Override
	protected Boolean doConvert(String value) {
		String text = value.trim();
		if (text.equalsIgnoreCase("true") || text.equals("1"))
			return Boolean.TRUE;
		if (text.equalsIgnoreCase("false") || text.equals("0"))
			return Boolean.FALSE;
		throw unsupported(value);
	}
}
