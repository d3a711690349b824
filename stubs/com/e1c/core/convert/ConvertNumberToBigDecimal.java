/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class ConvertNumberToBigDecimal extends DirectConvert<Number, BigDecimal> {

	public static final ConvertNumberToBigDecimal Instance = new ConvertNumberToBigDecimal();

	private ConvertNumberToBigDecimal() {
		super(Number.class, BigDecimal.class);
	}

	@Override
	protected BigDecimal doConvert(Number value) {
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value);
		return new BigDecimal(value.toString());
	}
}
