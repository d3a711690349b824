/*
 * Settings a query parser provider builds a parser from. A null analyzer leaves the choice to the
 * provider.
 */
package com.e1c.lucene.query.api;

import com.e1c.meta.Nullable;

import org.apache.lucene.analysis.Analyzer;

public class QueryParserParams {
	/** Analyzer for the query text (the stemming one). */
	@Nullable
	public final Analyzer stemQueryAnalyzer;

	protected QueryParserParams(@Nullable Analyzer stemQueryAnalyzer) {
		this.stemQueryAnalyzer = stemQueryAnalyzer;
	}

	public static QueryParserParams of(@Nullable Analyzer stemQueryAnalyzer) {
		return new QueryParserParams(stemQueryAnalyzer);
	}
}
