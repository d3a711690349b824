/*
 * Gives a query parser set up with the given parameters.
 */
package com.e1c.lucene.query.api;

public interface IQueryParserProvider {

	IQueryParser getQueryParser(QueryParserParams params);
}
