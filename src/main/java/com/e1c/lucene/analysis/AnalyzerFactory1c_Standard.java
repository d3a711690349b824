/*
 * Gives both indexing and query analyzers a new StandardTokenizer for every field, the same as the
 * base defaults; AnalyzerMap uses it when no factory type is given.
 */
package com.e1c.lucene.analysis;

import com.e1c.lucene.analysis.tokenizers.ITokenizerFactory;

import org.apache.lucene.analysis.standard.StandardTokenizer;

public class AnalyzerFactory1c_Standard extends AnalyzerFactory1c {

    @Override protected ITokenizerFactory getIndexingTokenizerFactory() {
        return (f) -> new StandardTokenizer();
    }

    @Override protected ITokenizerFactory getQueryTokenizerFactory() {
        return (f) -> new StandardTokenizer();
    }
}
