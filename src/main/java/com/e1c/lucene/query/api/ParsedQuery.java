/*
 * Result of parsing search text: the text that was parsed, the query built from it and a message
 * from the parser (empty when it has nothing to say).
 */
package com.e1c.lucene.query.api;

import com.e1c.base.text.TextSegment;

import org.apache.lucene.search.Query;

public class ParsedQuery {
	public final TextSegment sourceText;
	public final Query resultQuery;
	public final String message;

	public ParsedQuery(TextSegment sourceText, Query resultQuery, String message) {
		this.sourceText = sourceText;
		this.resultQuery = resultQuery;
		this.message = message;
	}
}
