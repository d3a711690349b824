/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigInteger;

public final class ConvertObjectToBigInteger extends DirectConvert<Object, BigInteger> {

	public static final ConvertObjectToBigInteger Instance = new ConvertObjectToBigInteger();

	private ConvertObjectToBigInteger() {
		super(Object.class, BigInteger.class);
	}

	@Override
	protected BigInteger doConvert(Object value) {
		if (value instanceof Number)
			return ConvertNumberToBigInteger.Instance.convert((Number) value);
		if (value instanceof String)
			return ConvertStringToBigIntegerLoyal.Instance.convert((String) value);
		throw unsupported(value);
	}
}
