/*
 * Callback of QueryConverter, asked about each subquery of a tree from the root down. It returns
 * the query to put in its place, null to drop it, or ScanToDeep to keep its wrapper and ask about
 * its children instead.
 */
package com.e1c.lucene.query.api;

import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;

@FunctionalInterface
public interface IQueryConverter {

	/** Marker result, compared by identity: look into the children of this query. */
	Query ScanToDeep = new MatchNoDocsQuery("ScanToDeep");

	/**
	 * @param parent the query holding this one, null for the root
	 * @param count number of children of parent (1 for the root)
	 * @param i index of this query among them
	 * @param query the query to decide on
	 * @param deep depth, 0 for the root
	 */
	Query convert(Query parent, int count, int i, Query query, int deep);
}
