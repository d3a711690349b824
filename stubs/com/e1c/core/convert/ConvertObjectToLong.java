/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToLong extends DirectConvert<Object, Long> {

	public static final ConvertObjectToLong Instance = new ConvertObjectToLong();

	private ConvertObjectToLong() {
		super(Object.class, Long.class);
	}

	@Override
	protected Long doConvert(Object value) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof String)
			return ConvertStringToLongLoyal.Instance.convert((String) value);
		throw unsupported(value);
	}
}
