/*
 * Declares a lookup of Lucene analyzers by language code and flags, with a default analyzer and
 * default language per flag set. The interface is marked thread-safe, and its analyzer lookups
 * declare ObjectNotFoundException.
 */
package com.e1c.lucene.analysis.api;

import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.meta.Threadsafe;

import org.apache.lucene.analysis.Analyzer;

@Threadsafe
public interface IAnalyzerMap
{
	Analyzer getDefaultAnalyzer(AnalyzerFlags flags) throws ObjectNotFoundException;

	LangCode getDefaultLanguage(AnalyzerFlags flags);

	Analyzer getAnalyzer(LangCode langCode, AnalyzerFlags flags) throws ObjectNotFoundException;
}
