/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigDecimal;

public final class ConvertStringToBigDecimal extends DirectConvert<String, BigDecimal> {

	public static final ConvertStringToBigDecimal Instance = new ConvertStringToBigDecimal();

	private ConvertStringToBigDecimal() {
		super(String.class, BigDecimal.class);
	}

	@Override
	protected BigDecimal doConvert(String value) {
		return new BigDecimal(value.trim());
	}
}
