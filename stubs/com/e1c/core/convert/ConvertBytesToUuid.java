/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.UUID;

import com.e1c.core.id.UuidTools;

public final class ConvertBytesToUuid extends DirectConvert<byte[], UUID> {

	public static final ConvertBytesToUuid Instance = new ConvertBytesToUuid();

	private ConvertBytesToUuid() {
		super(byte[].class, UUID.class);
	}

	@Override
	protected UUID doConvert(byte[] value) {
		return UuidTools.fromBytes(value);
	}
}
