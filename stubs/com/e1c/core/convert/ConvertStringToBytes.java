/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.HexFormat;

/** Bytes given as hex text. */
public final class ConvertStringToBytes extends DirectConvert<String, byte[]> {

	public static final ConvertStringToBytes Instance = new ConvertStringToBytes();

	private ConvertStringToBytes() {
		super(String.class, byte[].class);
	}

	@Override
	protected byte[] doConvert(String value) {
		return HexFormat.of().parseHex(value.trim());
	}
}
