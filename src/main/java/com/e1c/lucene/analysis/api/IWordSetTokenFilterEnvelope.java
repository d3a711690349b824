/*
 * Declares wrapping a TokenStream given an optional word set, which is marked nullable.
 */
package com.e1c.lucene.analysis.api;

import com.e1c.meta.Nullable;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;

public interface IWordSetTokenFilterEnvelope {

	TokenStream envelope(TokenStream tokenStream, @Nullable CharArraySet words);
}
