/*
 * Emits each token's original form next to the form a later filter turns it into, at the same
 * position. The filter captures every non-keyword token as it passes it on. On the next call it
 * compares the term the downstream filter left in the shared attributes with the captured
 * original. If they differ, it emits the original with position increment 0 and the keyword flag
 * set; if not, it drops the duplicate and moves on. It must therefore sit before the transforming
 * filter in the chain.
 */
package com.e1c.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.KeywordAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;

/**
 * 
 * Добавляет слово не прошедшее какой нибудь фильтр(как правило трансформирующий фильтр, например Synonim, Stemming) в результат без позиционного смещения 
 */
public class IncludeOriginalTermsFilter extends TokenFilter {
	
	protected final CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
	protected final KeywordAttribute keywordAttr = addAttribute(KeywordAttribute.class);
	protected final PositionIncrementAttribute posIncAttr = addAttribute(PositionIncrementAttribute.class);
	
	/**
	 * Original of the token last handed out, or null when no original is pending.
	 */
	protected AttributeSource.State state = null;
    protected char[] stemmedTerm = new char[32];
    protected int stemmedTermLength = 0;
	
	
	public IncludeOriginalTermsFilter(TokenStream input) {
		super(input);
	}
	
	@Override
	public final boolean incrementToken() throws IOException {
		// termAttr now holds what the downstream filter wrote, e.g. "run" from "running"; it is
		// copied before restoreState puts "running" back.
		if (state != null) {
			saveStemmedTerm();
			restoreState(state);			
			
			if ( isTermChanged() ) {
				posIncAttr.setPositionIncrement(0);
				// The keyword flag stops a downstream stemmer that honours it from changing the
				// original again.
				keywordAttr.setKeyword(true);
				state = null;
				return true;
			}
			else {
				state = null;
			}
		}
		
		if (input.incrementToken()) {
			// Keyword tokens are not captured, because filters that honour the flag leave them
			// unchanged.
			if( keywordAttr.isKeyword() ) {
				return true;	
			}
			
			state = captureState();
			return true;
		} else {
			return false;
		}	
	} 
	
	
	protected final boolean isTermChanged() {
		final int prevLength = termAttr.length();		
		// Example: the restored "running" (7 chars) against the saved "run" (3 chars) differs on
		// length alone; equal lengths fall back to a char-by-char scan from the end.
		if ( prevLength != stemmedTermLength ) {
			return true;
		}
		
		final char [] prevTerm=  termAttr.buffer();
		for( int i = prevLength-1; i >= 0; i-- ) {
			if ( stemmedTerm[i] != prevTerm[i] ) {
				return true;
			}
		}
		
		return false;
	}
	
	protected final void saveStemmedTerm() {
        stemmedTermLength = termAttr.length();
        final char[] fromBuffer = termAttr.buffer();
        if ( stemmedTerm.length < stemmedTermLength) {
            // Grows the buffer to the needed length plus 4; it starts at 32 chars.
            stemmedTerm = new char[stemmedTermLength + 4];
        }
        System.arraycopy(fromBuffer, 0, stemmedTerm, 0, stemmedTermLength);
	}
	
	@Override
	public void reset() throws IOException {
		super.reset();
		// Drops a pending original so it cannot leak into the next stream.
		state = null;
	}
	
}
