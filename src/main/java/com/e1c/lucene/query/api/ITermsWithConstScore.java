/*
 * Tells which query terms should score as a constant instead of by their statistics.
 */
package com.e1c.lucene.query.api;

public interface ITermsWithConstScore {

	/** No term gets a constant score. */
	ITermsWithConstScore Empty = term -> false;

	/**
	 * True when the term, as written in the search text, must be wrapped in a constant score.
	 */
	boolean needConstScore(String term);
}
