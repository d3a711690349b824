/*
 * Stored fields already read from one found document (see FieldReader.getFields).
 */
package com.e1c.lucene.search;

import com.e1c.meta.Nullable;

import java.util.Objects;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

public class PreloadFields {

	protected final Document doc;

	public PreloadFields(Document doc) {
		this.doc = Objects.requireNonNull(doc);
	}

	/**
	 * @return the first loaded field of that name, or null when it was not loaded
	 */
	@Nullable
	public IndexableField get(String name) {
		return doc.getField(name);
	}
}
