/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToInteger extends DirectConvert<Object, Integer> {

	public static final ConvertObjectToInteger Instance = new ConvertObjectToInteger();

	private ConvertObjectToInteger() {
		super(Object.class, Integer.class);
	}

	@Override
	protected Integer doConvert(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		if (value instanceof String)
			return ConvertStringToIntegerLoyal.Instance.convert((String) value);
		throw unsupported(value);
	}
}
