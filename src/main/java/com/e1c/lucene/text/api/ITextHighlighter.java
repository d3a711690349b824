/*
 * Contract for highlighting a query's matches across a list of text pieces.
 */
package com.e1c.lucene.text.api;

import java.util.List;

import org.apache.lucene.search.Query;

public interface ITextHighlighter {
	String[][] highlightPieces(Query query, List<String> pieces);
}
