/*
 * Snowball stemming that keeps the original form: a non-keyword token is stemmed, and when the
 * stem differs the stem is emitted first and the original follows at the same position (position
 * increment 0) with the keyword flag set. It does in one filter what IncludeOriginalTermsFilter
 * followed by a SnowballFilter does. Keyword tokens pass unchanged.
 */
package com.e1c.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.KeywordAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;
import org.tartarus.snowball.SnowballProgram;

public class IncludeOriginalTermsSnowballFilter extends TokenFilter {

	protected final CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
	protected final KeywordAttribute keywordAttr = addAttribute(KeywordAttribute.class);
	protected final PositionIncrementAttribute posIncAttr = addAttribute(PositionIncrementAttribute.class);

	protected final SnowballProgram stemmer;

	/**
	 * Original of the token last emitted as a stem, or null when none is pending.
	 */
	protected AttributeSource.State original = null;

	/**
	 * The stemmer works on this copy, since it may rewrite the buffer it is given in place.
	 */
	protected char[] work = new char[32];

	public IncludeOriginalTermsSnowballFilter(TokenStream input, SnowballProgram stemmer) {
		super(input);
		this.stemmer = stemmer;
	}

	@Override
	public final boolean incrementToken() throws IOException {
		if (original != null) {
			restoreState(original);
			original = null;
			posIncAttr.setPositionIncrement(0);
			keywordAttr.setKeyword(true);
			return true;
		}

		if (!input.incrementToken())
			return false;

		if (keywordAttr.isKeyword())
			return true;

		final int length = termAttr.length();
		if (work.length < length)
			work = new char[length + 4];
		System.arraycopy(termAttr.buffer(), 0, work, 0, length);

		stemmer.setCurrent(work, length);
		stemmer.stem();
		final char[] stemmed = stemmer.getCurrentBuffer();
		final int stemmedLength = stemmer.getCurrentBufferLength();
		// The stemmer may have moved to a bigger array; reuse it next time.
		work = stemmed;

		if (!isSameTerm(stemmed, stemmedLength)) {
			original = captureState();
			termAttr.copyBuffer(stemmed, 0, stemmedLength);
		}
		return true;
	}

	protected final boolean isSameTerm(char[] other, int otherLength) {
		if (otherLength != termAttr.length())
			return false;
		final char[] term = termAttr.buffer();
		for (int i = otherLength - 1; i >= 0; i--) {
			if (term[i] != other[i])
				return false;
		}
		return true;
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		original = null;
	}
}
