/*
 * Declares a factory that builds a Lucene Analyzer for a language code and analyzer flags, and may
 * throw UnsupportedOperationException.
 */
package com.e1c.lucene.analysis.api;

import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.meta.IsFactory;

import org.apache.lucene.analysis.Analyzer;

@IsFactory
public interface IAnalyzerFactory {
	
	Analyzer createAnalyzer(LangCode langCode, AnalyzerFlags flags) throws UnsupportedOperationException;
	
}
