/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.math.BigInteger;

public final class ConvertStringToBigIntegerLoyal extends DirectConvert<String, BigInteger> {

	public static final ConvertStringToBigIntegerLoyal Instance = new ConvertStringToBigIntegerLoyal();

	private ConvertStringToBigIntegerLoyal() {
		super(String.class, BigInteger.class);
	}

	@Override
	protected BigInteger doConvert(String value) {
		return new BigInteger(loyal(value));
	}
}
