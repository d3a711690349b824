/*
 * Small helpers over Lucene BytesRef values.
 */
package com.e1c.lucene.document;

import org.apache.lucene.util.BytesRef;

public final class BytesRefTools {

	private BytesRefTools() {
	}

	/** Decodes the referenced UTF-8 bytes, or gives null for a null reference. */
	public static String utf8ToString(BytesRef bytes) {
		return bytes == null ? null : bytes.utf8ToString();
	}
}
