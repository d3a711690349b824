/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.UUID;

import com.e1c.core.id.UuidTools;

public final class ConvertUuidToBytes extends DirectConvert<UUID, byte[]> {

	public static final ConvertUuidToBytes Instance = new ConvertUuidToBytes();

	private ConvertUuidToBytes() {
		super(UUID.class, byte[].class);
	}

	@Override
	protected byte[] doConvert(UUID value) {
		return UuidTools.toBytes(value);
	}
}
