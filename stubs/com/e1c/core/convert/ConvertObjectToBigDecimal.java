/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigDecimal;

public final class ConvertObjectToBigDecimal extends DirectConvert<Object, BigDecimal> {

	public static final ConvertObjectToBigDecimal Instance = new ConvertObjectToBigDecimal();

	private ConvertObjectToBigDecimal() {
		super(Object.class, BigDecimal.class);
	}

	@Override
	protected BigDecimal doConvert(Object value) {
		if (value instanceof Number)
			return ConvertNumberToBigDecimal.Instance.convert((Number) value);
		if (value instanceof String)
			return ConvertStringToBigDecimal.Instance.convert((String) value);
		throw unsupported(value);
	}
}
