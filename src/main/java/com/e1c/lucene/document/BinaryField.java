/*
 * A byte-array field indexed as a one-dimension BinaryPoint (so at most 16 bytes), which can also
 * keep the same bytes as its stored value. Binary exact and range queries search it.
 */
package com.e1c.lucene.document;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.util.BytesRef;

public final class BinaryField extends Field {

	public BinaryField(String name, byte[] value, Store store) {
		this(name, new BytesRef(value), store);
	}

	public BinaryField(String name, BytesRef value, Store store) {
		super(name, value, type(value.length, store == Store.YES));
	}

	private static FieldType type(int bytes, boolean stored) {
		FieldType type = new FieldType();
		type.setDimensions(1, bytes);
		type.setStored(stored);
		type.freeze();
		return type;
	}
}
