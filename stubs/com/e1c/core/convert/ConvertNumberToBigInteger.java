/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class ConvertNumberToBigInteger extends DirectConvert<Number, BigInteger> {

	public static final ConvertNumberToBigInteger Instance = new ConvertNumberToBigInteger();

	private ConvertNumberToBigInteger() {
		super(Number.class, BigInteger.class);
	}

	@Override
	protected BigInteger doConvert(Number value) {
		if (value instanceof BigInteger)
			return (BigInteger) value;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toBigInteger();
		return BigInteger.valueOf(value.longValue());
	}
}
