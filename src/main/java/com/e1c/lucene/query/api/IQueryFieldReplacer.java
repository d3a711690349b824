/*
 * Rebuilds a query tree with its field names passed through a mapping function.
 */
package com.e1c.lucene.query.api;

import java.util.function.Function;

import org.apache.lucene.search.Query;

public interface IQueryFieldReplacer {

	/**
	 * Returns a copy of the query on the mapped fields; parts whose field is unchanged may be kept.
	 */
	Query replaceField(Query query, Function<String, String> replaceField);
}
