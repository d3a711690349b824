/*
 * A tokenized text field like TextField that also keeps term vectors with positions and offsets,
 * so matches can be located in the text without analysing it again.
 */
package com.e1c.lucene.document;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.TextField;

public final class VecTextField extends Field {
	public static final FieldType TYPE_NOT_STORED = vectorType(TextField.TYPE_NOT_STORED);
	public static final FieldType TYPE_STORED = vectorType(TextField.TYPE_STORED);

	public VecTextField(String name, String value, Store store) {
		super(name, value, store == Store.YES ? TYPE_STORED : TYPE_NOT_STORED);
	}

	private static FieldType vectorType(FieldType base) {
		FieldType type = new FieldType(base);
		type.setStoreTermVectors(true);
		type.setStoreTermVectorPositions(true);
		type.setStoreTermVectorOffsets(true);
		type.freeze();
		return type;
	}
}
