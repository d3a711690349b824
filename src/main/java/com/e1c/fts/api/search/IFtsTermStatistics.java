/*
 * Term statistics over a set of indexes, not tied to a search query.
 */
package com.e1c.fts.api.search;

import com.e1c.base.collection.IReadList;
import com.e1c.fts.api.core.IFtsIndex;
import com.e1c.fts.api.model.FtsHighFreqTerms;

public interface IFtsTermStatistics {

	/** Up to numTerms terms of the field with the highest document frequency. */
	FtsHighFreqTerms getHighFreqTerms(int numTerms, String field, String dbName, IReadList<IFtsIndex> indices);
}
