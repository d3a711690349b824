/*
 * Drops tokens whose term is in the stop-word set but always keeps tokens flagged as keywords.
 * FilteringTokenFilter does the skipping and carries the position increments of removed tokens
 * onto the next kept one.
 */
package com.e1c.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.FilteringTokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.KeywordAttribute;

public class SimpleStopFilter extends FilteringTokenFilter {

	protected final CharTermAttribute termAtt;
	protected final KeywordAttribute keywordAttr;
	
	protected final CharArraySet stopWords;
	
	public SimpleStopFilter(TokenStream in, CharArraySet stopWords) {
		super(in);
		this.termAtt = addAttribute(CharTermAttribute.class);
		keywordAttr = addAttribute(KeywordAttribute.class);
		this.stopWords = stopWords;
	}

	@Override
	protected boolean accept() throws IOException {
		if ( keywordAttr.isKeyword() ) return true;
		return tokenIsNotStopWord();
	}

	protected final boolean tokenIsNotStopWord() {
		// Looks the term up straight from the char buffer without building a String, so case
		// matching follows how the set was built.
		return !stopWords.contains(termAtt.buffer(), 0, termAtt.length());
	}
	
	
	

}
