/*
 * Gives the current searchers of an index; the caller owns the returned references and closes them.
 */
package com.e1c.fts.api.search.internal;

import com.e1c.base.ISharedRef;

import org.apache.lucene.search.IndexSearcher;

public interface IFtsSearcherProvider {

	ISharedRef<IndexSearcher>[] getSearchers();
}
