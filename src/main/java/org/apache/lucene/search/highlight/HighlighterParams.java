/*
 * Settings of HighlighterEx: the field whose terms are highlighted, the approximate fragment size
 * in chars, how many best fragments are returned, how many chars of the text are analyzed and
 * whether adjacent returned fragments are merged into one.
 */
package org.apache.lucene.search.highlight;

public class HighlighterParams {

	public final String field;

	public int fragmentSize = 100;

	public int maxNumFragments = 3;

	public int maxDocCharsToAnalyze = Highlighter.DEFAULT_MAX_CHARS_TO_ANALYZE;

	public boolean mergeContiguousFragments = false;

	public HighlighterParams(String field) {
		this.field = field;
	}
}
