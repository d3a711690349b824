/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToFloat extends DirectConvert<Object, Float> {

	public static final ConvertObjectToFloat Instance = new ConvertObjectToFloat();

	private ConvertObjectToFloat() {
		super(Object.class, Float.class);
	}

	@Override
	protected Float doConvert(Object value) {
		if (value instanceof Number)
			return ((Number) value).floatValue();
		if (value instanceof String)
			return ConvertStringToFloat.Instance.convert((String) value);
		throw unsupported(value);
	}
}
