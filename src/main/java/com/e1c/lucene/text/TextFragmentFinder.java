/*
 * Finds highlighted fragments of a text with the standard Lucene Highlighter, which is configured
 * once in the constructor and reused on every call. findFragments(IDocRef) reads the document's
 * presentable part through the base class and passes it to findFragments(PresentableTextPart).
 * That method tokenizes the text with the analyzer, asks the highlighter for the best fragments
 * and converts each one. When nothing is found, it falls back to the word-trimmed beginning of the
 * text that the base class supplies.
 */
package com.e1c.lucene.text;

import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Close;
import com.e1c.core.text.Str;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.lucene.search.api.IDocRef;
import com.e1c.lucene.text.api.PresentableTextPart;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Encoder;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragment;

public class TextFragmentFinder extends TextFragmentFinderAbstract {

	final protected Highlighter highlighter;  

	public TextFragmentFinder(Query query, FragmentConfig fragCfg,
			TextMarkupConfig markedUpTextCfg, Analyzer analyzer, Encoder encoder) {
		super(query, fragCfg, markedUpTextCfg, analyzer, encoder);
		// Built once, so the query and fragment settings stay fixed for the finder's lifetime.
		highlighter = createHighlighter(query, fragCfg, encoder);
	}
	
	@Override
	public FtsFoundFragment[] findFragments(PresentableTextPart part) {
		if (part.isEmpty())
			return new FtsFoundFragment[0];
		
		TokenStream tokenStream = openTokenStream(fragCfg.fieldName, part.text);
		try {				
			// Passing true merges contiguous fragments, and maxNumFragments caps how many are
			// returned.
			TextFragment[] frags = highlighter.getBestTextFragments(tokenStream, part.text, true, fragCfg.maxNumFragments);
			if (frags.length == 0) {
				// Не нашли фрагментов. Пробуем это безобразие поправить.
				return new FtsFoundFragment[] { convertFragment(extractBeginningPart(part.text)) };
			} else {
				return convertFragments(frags);
			}
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		} catch (InvalidTokenOffsetsException e) {
			throw UncheckedError.wrapError(e);
		} finally {
			// The token stream is closed on every path, including the error paths.
			Close.closeOne(tokenStream);
		}
	}
	
	@Override
	public FtsFoundFragment[] findFragments(IDocRef docRef) {
		return findFragments(getTextPart(docRef));
	}

	protected FtsFoundFragment[] convertFragments(TextFragment[] frags) {
		FtsFoundFragment[] result = new FtsFoundFragment[frags.length];
		for (int i = 0; i < frags.length; i++) {
			// Each fragment is turned into a string and wrapped on its own, with no position or
			// reference data, unlike the fallback path.
			String fragment = Str.toString(frags[i]);
			result[i] = FtsFoundFragment.ofSimple(fragment);
		}
		return result;
	}

	protected Highlighter createHighlighter(Query query, FragmentConfig fragCfg, Encoder encoder) {
		// The formatter wraps matched terms in the configured open and close tags.
		SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter(fragCfg.openTag, fragCfg.closeTag);
		// Scoring is limited to the configured field, so query terms on other fields do not
		// highlight.
		QueryScorer queryScorer = new QueryScorer(query, fragCfg.fieldName);
		Highlighter highlighter = new Highlighter(htmlFormatter, encoder, queryScorer);
		// SimpleFragmenter cuts the text into pieces of about fragmentSize characters.
		highlighter.setTextFragmenter(new SimpleFragmenter(fragCfg.fragmentSize));
		highlighter.setMaxDocCharsToAnalyze(fragCfg.maxDocCharsToAnalyze);
		return highlighter;
	}
}
