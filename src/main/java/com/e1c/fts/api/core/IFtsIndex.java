/*
 * One full-text index as seen by the statistics code: it reports its document counts.
 */
package com.e1c.fts.api.core;

import com.e1c.fts.api.model.FtsIndexNumDocs;

public interface IFtsIndex {

	FtsIndexNumDocs getIndexState(CalcStateFlags flags);
}
