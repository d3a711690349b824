/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

public final class ConvertObjectToDouble extends DirectConvert<Object, Double> {

	public static final ConvertObjectToDouble Instance = new ConvertObjectToDouble();

	private ConvertObjectToDouble() {
		super(Object.class, Double.class);
	}

	@Override
	protected Double doConvert(Object value) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof String)
			return ConvertStringToDouble.Instance.convert((String) value);
		throw unsupported(value);
	}
}
