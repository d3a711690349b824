/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToShort extends DirectConvert<Object, Short> {

	public static final ConvertObjectToShort Instance = new ConvertObjectToShort();

	private ConvertObjectToShort() {
		super(Object.class, Short.class);
	}

	@Override
	protected Short doConvert(Object value) {
		if (value instanceof Number)
			return ((Number) value).shortValue();
		if (value instanceof String)
			return ConvertStringToShortLoyal.Instance.convert((String) value);
		throw unsupported(value);
	}
}
