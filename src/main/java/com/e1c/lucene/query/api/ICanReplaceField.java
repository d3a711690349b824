/*
 * A query type that can copy itself with its field names replaced. QueryTools.replaceField hands
 * such queries the mapping function instead of taking them apart.
 */
package com.e1c.lucene.query.api;

import java.util.function.Function;

import org.apache.lucene.search.Query;

public interface ICanReplaceField {

	/**
	 * Returns a copy on the fields the function maps to, or this query when nothing changed.
	 */
	Query replaceField(Function<String, String> replaceField);
}
