/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * A view of length bytes of an array starting at offset.
 */
package com.e1c.base;

public final class BytesSegment {

	public final byte[] array;
	public final int offset;
	public final int length;

	public BytesSegment(byte[] array, int offset, int length) {
		this.array = array;
		this.offset = offset;
		this.length = length;
	}

	public BytesSegment(byte[] array) {
		this(array, 0, array.length);
	}

	/** The bytes of the segment in an array of their own. */
	public byte[] getSegment() {
		return java.util.Arrays.copyOfRange(array, offset, offset + length);
	}
}
