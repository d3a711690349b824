/*
 * Holds the optional pieces that CustomAnalyzer assembles into its per-field token chain: the
 * tokenizer, the filter envelopes and the word sets they use. Any field may stay null, and
 * CustomAnalyzer then falls back to its own default for that stage. The set* methods wrap plain
 * factories and suppliers in field-aware lambdas. This lets a filter or word set be limited to a
 * list of field names, while other fields get their stream unchanged or an empty set. Setters and
 * assign return this for chaining.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.ObjectFactory;
import com.e1c.lucene.analysis.api.ICharSetSupplier;
import com.e1c.lucene.analysis.api.ITokenStreamEnvelope;
import com.e1c.lucene.analysis.api.ITokenStreamFactory;
import com.e1c.lucene.analysis.api.IWordSetTokenFilterEnvelope;
import com.e1c.lucene.analysis.tokenizers.ITokenizerFactory;
import com.e1c.meta.Nullable;

import java.util.function.Supplier;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.tartarus.snowball.SnowballProgram;

public class AnalyzerParams {
	
	/**
	 * Resolved per field by CustomAnalyzer.getStopWordSet, and the result is handed to the
	 * stop-word stage.
	 */
	@Nullable
	public ICharSetSupplier stopWords;
	/**
	 * Resolved per field; its words are marked as keywords before stemming, so stemmers that
	 * honour KeywordAttribute leave them alone.
	 */
	@Nullable
	public ICharSetSupplier stemExclusionSet;
	/**
	 * Read by the stemFilter lambda that setSnowballProgram installs each time that lambda runs,
	 * not when it is built.
	 */
	@Nullable
	public ObjectFactory<SnowballProgram> snowballFactory;
	
	@Nullable
	public ITokenizerFactory tokenizer;
	
	@Nullable
	public ITokenStreamEnvelope primaryFilter;
	@Nullable
	public ITokenStreamEnvelope lowerCaseFilter;
	
	@Nullable
	public ITokenStreamEnvelope preStopWordFilter;
	@Nullable
	public IWordSetTokenFilterEnvelope stopWordFilter;
	
	@Nullable
	public IWordSetTokenFilterEnvelope keywordMarkerFilter;
	
	@Nullable
	public ITokenStreamEnvelope stemFilter;
	
	/**
	 * Overlays p onto this: only the non-null fields of p replace ours. A p that sets just
	 * stopWords leaves every other stage as it was, and the references are shared rather than
	 * duplicated.
	 */
	public AnalyzerParams assign(AnalyzerParams p) {
		if ( p.stopWords != null ) {
			this.stopWords = p.stopWords;
		}
		if ( p.stemExclusionSet != null ) {
			this.stemExclusionSet = p.stemExclusionSet;
		}
		if ( p.snowballFactory != null ) {
			this.snowballFactory = p.snowballFactory;
		}
		if ( p.tokenizer != null ) {
			this.tokenizer = p.tokenizer;
		}
		
		if ( p.primaryFilter != null ) {
			this.primaryFilter = p.primaryFilter;
		}
		if ( p.lowerCaseFilter != null ) {
			this.lowerCaseFilter = p.lowerCaseFilter;
		}
		if ( p.preStopWordFilter != null ) {
			this.preStopWordFilter = p.preStopWordFilter;
		}
		if ( p.stopWordFilter != null ) {
			this.stopWordFilter = p.stopWordFilter;
		}
		if ( p.keywordMarkerFilter != null ) {
			this.keywordMarkerFilter = p.keywordMarkerFilter;
		}
		if ( p.stemFilter != null ) {
			this.stemFilter = p.stemFilter;
		}
		return this;
	}
	
	/**
	 * With allowedFields null, the factory wraps the stream of every field; otherwise a field
	 * outside the list gets its stream back unwrapped. Example: with allowedFields {"title"},
	 * "title" is stemmed and "body" passes through.
	 */
	public AnalyzerParams setStemFilter(@Nullable String [] allowedFields, ITokenStreamFactory stemFilterFactory) {

		if ( allowedFields == null ) {
			this.stemFilter = (s,f) -> stemFilterFactory.create(s);
			return this;
		}
		
		this.stemFilter = (s,f) -> {
			if ( !isFieldContains(f, allowedFields) ) {
				return s;	
			}
			return stemFilterFactory.create(s);
		};
		return this;
	}
	
	public AnalyzerParams setStemFilter(ITokenStreamEnvelope stemFilter) {
		this.stemFilter = stemFilter;
		return this;
	}
	
	
	public AnalyzerParams setSnowballFactory(ObjectFactory<SnowballProgram> snowballFactory) {
		this.snowballFactory = snowballFactory;
		return this;
	}
	
	/**
	 * Stores the factory and installs a stemFilter that builds a new SnowballFilter, with a fresh
	 * program from the factory, each time a chain is built for an allowed field. A null
	 * allowedFields means all fields.
	 */
	public AnalyzerParams setSnowballProgram (@Nullable String [] allowedFields, ObjectFactory<SnowballProgram> snowballFactory) {
		this.snowballFactory = snowballFactory;
		
		this.stemFilter = (s,f) -> {
			
			if ( allowedFields != null ) {
				if ( !isFieldContains(f, allowedFields) ) {
					return s;	
				}
			}
						
			try {
				// this.snowballFactory is read here, so a later setSnowballFactory or assign
				// changes the program used; checked exceptions from create are rethrown unchecked.
				return new SnowballFilter(s, this.snowballFactory.create() );
			}
			catch ( Exception e ) {
				throw UncheckedError.wrapError(e);
			}
		};
		
		return this;
	}
	
	/**
	 * Applies the same field gating as the factory-based setStemFilter, to the stage right before
	 * stop-word removal.
	 */
	public AnalyzerParams setPreStopWordFilter(@Nullable String [] allowedFields, ITokenStreamFactory preStopWordFilterFactory) {
		if ( allowedFields == null ) {	
			this.preStopWordFilter = (s, f) -> preStopWordFilterFactory.create(s);
			return this;	
		}
		
		this.preStopWordFilter = (s, f) -> {
			if ( !isFieldContains(f, allowedFields) ) {
				return s;
			}
			return preStopWordFilterFactory.create(s); 
		};
		
		return this;
	}
	
	public AnalyzerParams setPreStopWordFilter(ITokenStreamEnvelope preStopWordFilter) {
		this.preStopWordFilter = preStopWordFilter;
		return this;
	}
	
	public AnalyzerParams setLowerCaseFilter(ITokenStreamEnvelope lowerCaseFilter) {
		this.lowerCaseFilter = lowerCaseFilter;
		return this;
	}
	
	public AnalyzerParams setPrimaryFilter(ITokenStreamEnvelope primaryFilter) {
		this.primaryFilter = primaryFilter;
		return this;
	}
	
	/**
	 * Fields outside allowedFields get CharArraySet.EMPTY_SET, which makes the default keyword
	 * stage skip wrapping the stream; the supplier is called anew on each lookup.
	 */
	public AnalyzerParams setStemExclusionSet(@Nullable String [] allowedFields, Supplier<CharArraySet> stemExclusionSet) {
		
		if ( allowedFields == null ) {
			this.stemExclusionSet = (f) -> stemExclusionSet.get();
			return this;
		}

		this.stemExclusionSet = (f) -> {
			if ( isFieldContains(f, allowedFields) ) {
				return stemExclusionSet.get();	
			}
			return CharArraySet.EMPTY_SET;
		};
		
		return this;
	}
	
	/**
	 * Uses the same gating as setStemExclusionSet: an empty set for other fields makes the default
	 * stop stage pass the stream through.
	 */
	public AnalyzerParams setStopWords(@Nullable String [] allowedFields, Supplier<CharArraySet> stopWords) {
		
		if ( allowedFields == null ) {
			this.stopWords = (f) -> stopWords.get();
			return this;
		}
		
		this.stopWords = (f) -> {
			if ( isFieldContains(f, allowedFields) ) {
				return stopWords.get();
			}
			return CharArraySet.EMPTY_SET;
		};
		
		return this;
	}
	
	public AnalyzerParams setStopWords(ICharSetSupplier stopWords) {
		this.stopWords = stopWords;
		return this;
	}
	
	/**
	 * Linear equals scan over allowedFields, so an empty array matches no field and every gated
	 * stage then passes the stream through or yields an empty set.
	 */
	public static boolean isFieldContains (String f, String [] allowedFields) {
		for (String s : allowedFields) {
			if ( s.equals(f)) {
				return true;
			}
		}

		return false;
	}
}
