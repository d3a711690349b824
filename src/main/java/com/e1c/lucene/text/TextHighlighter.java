/*
 * Returns, for each text piece, the tokens that a query highlights, with no tags and no encoding.
 * highlightPieces builds one HighlighterEx per call for the field "content", and getTokens uses it
 * on each piece without an index reader. Fragments are ordered by position before their tokens are
 * collected. Row i of the result belongs to piece i; an empty piece, or one with no fragments,
 * gives an empty row.
 */
package com.e1c.lucene.text;

import com.e1c.base.exception.UncheckedError;
import com.e1c.lucene.text.api.ITextHighlighter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.HighlighterEx;
import org.apache.lucene.search.highlight.HighlighterParams;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragmentEx;

public class TextHighlighter implements ITextHighlighter {

	final protected Analyzer analyzer;
	
	public TextHighlighter(Analyzer analyzer) {
		this.analyzer = Objects.requireNonNull(analyzer);
	}

	@Override
	public String[][] highlightPieces(Query userQuery, List<String> textPieces) {
		// One highlighter is created per call and shared by all pieces.
		HighlighterEx highlighter = createHighlighter(userQuery, analyzer);

		String[][] result = new String[textPieces.size()][];
		for (int i = 0, s = textPieces.size(); i < s; i++) {
			List<String> tokens = getTokens(highlighter, textPieces.get(i));
			result[i] = tokens.toArray(new String[tokens.size()]);
		}	
		return result;
	}

	protected List<String> getTokens(HighlighterEx highlighter, String text) {
		if (text.isEmpty())
			return Collections.emptyList();	        	
		TextFragmentEx[] frags;
		try {
			// No index reader is used, so null and document 0 are passed.
			frags = highlighter.getBestTextFragments(null, 0, text);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
		if (frags == null || frags.length == 0) {
			return Collections.emptyList();
		}
		Arrays.sort(frags, (l, r) -> {
			int ll = l.getOriginalStart();
			int rr = r.getOriginalStart();
			return ll > rr ? 1 : (ll < rr ? -1 : 0);
		});

		// Counting tokens first sizes the list exactly.
		int countTokens = 0;
		for (TextFragmentEx f : frags)
			countTokens += f.getMarkedUpTokenCount();
		List<String> tokens = new ArrayList<>(countTokens);
		for (TextFragmentEx f : frags) {
			// Tag lengths of 0 match the empty open and close tags of the formatter.
			f.forAllTokens(0, 0, tokens::add);	        		
		}
		return tokens;
	}

	protected HighlighterEx createHighlighter(Query query, Analyzer analyzer) {		
		HighlighterParams params = new HighlighterParams("content");
		// Size and analysis limits near Integer.MAX_VALUE, together with one fragment, keep each
		// piece whole and fully analyzed.
		params.fragmentSize = Integer.MAX_VALUE - 256; 
		params.maxNumFragments = 1;
		params.maxDocCharsToAnalyze = Integer.MAX_VALUE - 256;
		params.mergeContiguousFragments = true;
		Formatter formatter = new SimpleHTMLFormatter("", "");
		return new HighlighterEx(params, analyzer, query, new NoneEncoder(), formatter);
	}

}
