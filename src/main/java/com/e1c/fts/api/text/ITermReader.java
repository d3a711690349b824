/*
 * Splits text into analyzed terms for a field, eagerly into a list or lazily as an enumeration
 * that must be closed.
 */
package com.e1c.fts.api.text;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ILineList;
import com.e1c.base.funcs.Predicate;

public interface ITermReader {

	ILineList<AdjustedTerm> getTerms(String text, String field);

	ILineList<AdjustedTerm> getTerms(String text, int start, int length, String field);

	CloseableEnumeration<AdjustedTerm> getLazyTerms(String text, String field);

	CloseableEnumeration<AdjustedTerm> getLazyTerms(String text, int start, int length, String field);

	/** The first term accepted by test, or null. */
	AdjustedTerm getFirstTerm(String text, String field, Predicate<AdjustedTerm> test);
}
