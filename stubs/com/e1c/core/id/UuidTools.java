/*
 * Replacement of the maker's base library com.e1c.core.id: only the members this project calls.
 * UUID to and from 16 bytes, most significant half first (big-endian).
 */
package com.e1c.core.id;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidTools {

	private UuidTools() {
	}

	public static byte[] toBytes(UUID uuid) {
		return ByteBuffer.allocate(16)
				.putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits())
				.array();
	}

	public static UUID fromBytes(byte[] bytes) {
		return fromBytes(ByteBuffer.wrap(bytes));
	}

	/** Reads the bytes from the buffer's position to its limit, which must be exactly 16. */
	public static UUID fromBytes(ByteBuffer buf) {
		if (buf.remaining() != 16)
			throw new IllegalArgumentException("A UUID needs 16 bytes, got " + buf.remaining());
		ByteBuffer b = buf.duplicate();
		return new UUID(b.getLong(), b.getLong());
	}
}
