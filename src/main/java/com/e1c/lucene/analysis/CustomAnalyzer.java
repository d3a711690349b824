/*
 * Builds Lucene token chains from AnalyzerParams one stage at a time, using the configured piece
 * where present and a default otherwise. createComponents runs the tokenizer, primary filter,
 * lower-casing, pre-stop filter, stop-word removal, keyword marking and stemming in that order,
 * with each stage wrapping the stream before it. Subclasses can override the public create* and
 * get* methods one by one, replace the default word sets, and hook into the reader the tokenizer
 * receives.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.UncheckedError;
import com.e1c.lucene.analysis.tokenattributes.AheadTokenAttributeSupport;
import com.e1c.meta.Nullable;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.miscellaneous.SetKeywordMarkerFilter;
import org.apache.lucene.analysis.pattern.PatternTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public class CustomAnalyzer extends Analyzer {
		
	protected final AnalyzerParams params;

	public CustomAnalyzer() {
		this(null);
	}
	
	public CustomAnalyzer(@Nullable AnalyzerParams p) {
		// PER_FIELD_REUSE_STRATEGY caches components per field name, which the field-gated
		// envelopes rely on, since they decide when the chain is built whether to wrap.
		super(Analyzer.PER_FIELD_REUSE_STRATEGY);
		// A null p yields empty params, so every stage uses its default.
		if ( p == null ) {
			params = new AnalyzerParams();
		}
		else {
			params = p;	
		}
	}
	
	@Override
	protected TokenStreamComponents createComponents(String field) {
		final Tokenizer source = createTokenizer(field);		
		TokenStream result = source;
		
		result = createPrimaryFilter(result, field);
		
		result = createLowerCaseFilter(result, field);
		
		result = createPreStopWordFilter(result, field);
		
		// The tokenizer is passed as well because the default stop filter is chosen by the
		// tokenizer's type.
		result = createStopWordFilter(result, source, getStopWordSet(field));
		
		// Keyword marking comes after stop removal and before stemming, so excluded words reach
		// the stemmer already flagged as keywords.
		result = createKeywordMarkerFilter(result, getStemExclusionSet(field));
		
		result = createStemFilter(result, field);
		
		return createTokenStreamComponents(source, result);
	}

	@Override
	protected TokenStream normalize(String field, TokenStream in) {
		TokenStream result = in;

		result = createPrimaryFilter(result, field);
		
		result = createLowerCaseFilter(result, field);
		
		return result;
	}
	
	public Tokenizer createTokenizer(String field) {
		if ( params.tokenizer != null ) {
			try {
				return params.tokenizer.createTokenizer(field);
			}
			catch (Exception e) {
				// Checked exceptions from the tokenizer factory are rethrown unchecked.
				throw UncheckedError.wrapError(e);
			}
		}

		return new StandardTokenizer();
	}
	
	public TokenStream createPrimaryFilter(TokenStream s, String field) {
		if ( params.primaryFilter != null ) {
			return params.primaryFilter.envelope(s, field);
		}
		return s;
	}
	
	public TokenStream createLowerCaseFilter (TokenStream s, String field) {
		if ( params.lowerCaseFilter != null ) {
			return params.lowerCaseFilter.envelope(s, field);
		}
		else {
			// Lower-casing is on by default; supplying an envelope that returns its input turns it
			// off.
			return new LowerCaseFilter(s);
		}
	}

	public TokenStream createPreStopWordFilter (TokenStream s, String field) {
		if ( params.preStopWordFilter != null ) {
			return params.preStopWordFilter.envelope(s, field);
		}
		return s;
	}
	
	/**
	 * A configured envelope always runs, even with an empty set. The default path skips filtering
	 * for a null or empty set and otherwise picks the filter by tokenizer type.
	 */
	public TokenStream createStopWordFilter(TokenStream s, Tokenizer t, CharArraySet stopWords) {
		if ( params.stopWordFilter != null ) {
			return params.stopWordFilter.envelope(s, stopWords);
		}
		else {
			if ( stopWords == null || stopWords.size() == 0 ) {
				return s;
			}
			
			if ( t instanceof AheadTokenAttributeSupport ) {
				return new UngluedStopFilter(s, stopWords);
			}
			else if ( t instanceof PatternTokenizer ) {
				// PatternTokenizer output is buffered one token ahead by LookAheadTokenFilter
				// before UngluedStopFilterEx sees it.
				return new UngluedStopFilterEx(new LookAheadTokenFilter(s), stopWords);
			}
			else {
				return new SimpleStopFilter(s, stopWords);
			}
		}
	}
	
	public TokenStream createKeywordMarkerFilter(TokenStream s, CharArraySet keywordSet) {
		if ( params.keywordMarkerFilter != null ) {
			return params.keywordMarkerFilter.envelope(s, keywordSet);	
		}
		else {
			// An empty set adds no stage, which is what field-gated exclusion sets produce for
			// fields outside their list.
			if ( keywordSet == null || keywordSet.size() == 0 ) {
				return s;
			}
			return new SetKeywordMarkerFilter(s, keywordSet);
		}
	}
	
	public TokenStream createStemFilter(TokenStream s, String field) {
		if ( params.stemFilter != null ) {
			return params.stemFilter.envelope(s, field);
		}
		return s;
	}	
	
	public CharArraySet getDefaultStemExclusionSet() {
		return CharArraySet.EMPTY_SET;
	}
	
	public CharArraySet getStemExclusionSet(String field) {
		if ( params.stemExclusionSet != null ) {
			return params.stemExclusionSet.get(field);
		}
		return getDefaultStemExclusionSet();
	}
	
	public CharArraySet getDefaultStopWordSet() {
		return CharArraySet.EMPTY_SET;
	}
	
	public CharArraySet getStopWordSet(String field) {	
		if ( params.stopWords != null ) {
			return params.stopWords.get(field);
		}
		return getDefaultStopWordSet();
	}
	
	/**
	 * The anonymous subclass routes each new reader through setReader(Tokenizer, Reader) before
	 * the tokenizer receives it.
	 */
	protected TokenStreamComponents createTokenStreamComponents(Tokenizer source, TokenStream result) {
		return new TokenStreamComponents(source, result) {
			
			@Override
			protected void setReader(Reader reader) {
				reader = CustomAnalyzer.this.setReader(source, reader);
				super.setReader(reader);
			}
					
		};
	}
	
	/**
	 * Hook for subclasses to wrap or replace the reader; the default passes it through unchanged.
	 */
	protected Reader setReader(Tokenizer tokenizer, Reader reader) {
		return reader;
	}
}
