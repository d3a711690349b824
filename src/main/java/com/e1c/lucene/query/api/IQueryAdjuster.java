/*
 * Rewrites a parsed query so that its leaves target the fields and value types the index holds.
 */
package com.e1c.lucene.query.api;

import org.apache.lucene.search.Query;

public interface IQueryAdjuster {

	/**
	 * Returns the adjusted query, or the same instance when nothing had to change.
	 */
	Query adjustQuery(Query query);
}
