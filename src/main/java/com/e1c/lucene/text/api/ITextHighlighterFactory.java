/*
 * Contract that builds a text highlighter around a given analyzer.
 */
package com.e1c.lucene.text.api;

import org.apache.lucene.analysis.Analyzer;

public interface ITextHighlighterFactory {
	ITextHighlighter createHighlighter(Analyzer analyzer);
}
