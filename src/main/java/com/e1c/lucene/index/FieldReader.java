/*
 * Reads stored fields of one document given by an IDocRef: a chosen set of fields as
 * PreloadFields, or a part of one field's text.
 */
package com.e1c.lucene.index;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.UncheckedError;
import com.e1c.lucene.search.PreloadFields;
import com.e1c.lucene.search.api.IDocRef;

import java.io.IOException;
import java.util.Collections;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DocumentStoredFieldVisitor;
import org.apache.lucene.index.FieldInfo;

public class FieldReader {

	/**
	 * Loads only the stored fields whose names are in fieldsToLoad.
	 */
	public PreloadFields getFields(IDocRef docRef, IReadSet<String> fieldsToLoad) {
		DocumentStoredFieldVisitor visitor = new DocumentStoredFieldVisitor() {
			@Override
			public Status needsField(FieldInfo fieldInfo) {
				return fieldsToLoad.contains(fieldInfo.name) ? Status.YES : Status.NO;
			}
		};
		try {
			docRef.getReader().document(docRef.docNum(), visitor);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		return new PreloadFields(visitor.getDocument());
	}

	/**
	 * @return at most maxChars characters of the field's stored text from offset on; "" when the
	 *         document has no such stored text or it is shorter than offset
	 */
	public String getTextPart(IDocRef docRef, String fieldName, int offset, int maxChars) {
		Document doc;
		try {
			doc = docRef.getReader().document(docRef.docNum(), Collections.singleton(fieldName));
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		String text = doc.get(fieldName);
		if (text == null || offset >= text.length())
			return "";
		int end = (int) Math.min(text.length(), (long) offset + maxChars);
		return text.substring(offset, end);
	}
}
