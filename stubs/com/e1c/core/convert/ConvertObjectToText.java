/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToText extends DirectConvert<Object, String> {

	public static final ConvertObjectToText Instance = new ConvertObjectToText();

	private ConvertObjectToText() {
		super(Object.class, String.class);
	}

	@Override
	protected String doConvert(Object value) {
		return value.toString();
	}
}
