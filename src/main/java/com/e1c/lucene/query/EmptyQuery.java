/*
 * The query of "no condition", given when the input holds nothing to search for (null values,
 * stop words only). The combining code drops it or treats it as "everything"; searched on its own
 * it rewrites to a query that matches nothing. A BooleanQuery without clauses and a SpanOrQuery
 * without clauses (spanQuery()) count as empty too.
 */
package com.e1c.lucene.query;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanQuery;

public final class EmptyQuery extends Query {
	public static final EmptyQuery Instance = new EmptyQuery();

	private EmptyQuery() {
	}

	public static SpanQuery spanQuery() {
		return new SpanOrQuery();
	}

	public static boolean isEmpty(Query query) {
		if (query == Instance)
			return true;
		if (query instanceof BooleanQuery)
			return ((BooleanQuery) query).clauses().isEmpty();
		if (query instanceof SpanOrQuery)
			return ((SpanOrQuery) query).getClauses().length == 0;
		return false;
	}

	public static boolean isNullOrEmpty(Query query) {
		return query == null || isEmpty(query);
	}

	@Override
	public Query rewrite(IndexReader reader) {
		return new MatchNoDocsQuery("empty query");
	}

	@Override
	public String toString(String field) {
		return "<empty>";
	}

	@Override
	public boolean equals(Object other) {
		return other == this;
	}

	@Override
	public int hashCode() {
		return classHash();
	}
}
