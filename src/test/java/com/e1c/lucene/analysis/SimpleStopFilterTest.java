/*
 * Checks that SimpleStopFilter drops stop words, keeps a stop word marked as keyword, and adds the
 * positions of dropped tokens to the next kept token's increment.
 */
package com.e1c.lucene.analysis;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.miscellaneous.SetKeywordMarkerFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.junit.Test;

public class SimpleStopFilterTest {

	@Test
	public void dropsStopWordsKeepsKeywordsAndCarriesPositions() throws Exception {
		WhitespaceTokenizer tokenizer = new WhitespaceTokenizer();
		tokenizer.setReader(new StringReader("the cat and the dog"));
		CharArraySet stop = new CharArraySet(Arrays.asList("the", "and"), false);
		CharArraySet keywords = new CharArraySet(Arrays.asList("and"), false);
		// The keyword marker wraps the tokenizer, so the flag is already set when the stop filter
		// sees "and".
		TokenStream ts = new SimpleStopFilter(new SetKeywordMarkerFilter(tokenizer, keywords), stop);
		CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
		PositionIncrementAttribute posInc = ts.addAttribute(PositionIncrementAttribute.class);
		List<String> got = new ArrayList<>();
		ts.reset();
		while ( ts.incrementToken() ) got.add(term + "/" + posInc.getPositionIncrement());
		ts.end();
		ts.close();
		// Both "the" are dropped, so cat and dog each get increment 2; "and" is in both sets but
		// kept as a keyword, with increment 1.
		assertEquals(Arrays.asList("cat/2", "and/1", "dog/2"), got);
	}
}
