/*
 * Parses search text into a Lucene query.
 */
package com.e1c.lucene.query.api;

import com.e1c.base.exception.ParseException;

public interface IQueryParser {

	/**
	 * Parses the whole search text; syntax errors come out as ParseException.
	 */
	ParsedQuery parseQuery(String searchQuery) throws ParseException;
}
