/*
 * Splits text into analyzed terms with a Lucene Analyzer. The eager getTerms overloads drain the
 * lazy enumeration from getLazyTerms into a list, and getFirstTerm walks the same enumeration
 * until a predicate accepts a term. Both paths end in the four-argument getLazyTerms. It returns
 * an empty enumeration for empty text, a zero length or a start past the end, and otherwise builds
 * a TermEnumeration over the analyzer. The analyzer is the only state and is fixed at
 * construction.
 */
package com.e1c.lucene.text;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.fts.api.text.AdjustedTerm;
import com.e1c.fts.api.text.ITermReader;
import com.e1c.meta.Fast;
import com.e1c.meta.Immutable;
import com.e1c.meta.ReturnNull;

import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

@Immutable
public class TermReader implements ITermReader {

	final protected Analyzer analyzer;
	
	@Fast
	public TermReader(Analyzer analyzer) {		
		this.analyzer = Objects.requireNonNull(analyzer);
	}
	
	public static TermReader ofStandardAnalyzer() {
		return new TermReader(new StandardAnalyzer());
	}

	@Override
	public LineList<AdjustedTerm> getTerms(String text, String field) {
		// Empty text returns before the range overload, so no enumeration is opened.
		if (text.isEmpty())
			return LineList.of();
		return getTerms(text, 0, text.length(), field);
	}
		
	@Override
	public LineList<AdjustedTerm> getTerms(String text, int start, int length, String field) {
		// try-with-resources closes the enumeration even when addAll throws.
		try (CloseableEnumeration<AdjustedTerm> en = getLazyTerms(text, start, length, field)) {
			// Initial capacity assumes about one term per five characters of the range; for
			// example, length 100 reserves 20 slots.
			LineList<AdjustedTerm> terms = new LineList<>(length / 5);
			terms.addAll(en);
			return terms;
		}
	}
	
	@Override
	public CloseableEnumeration<AdjustedTerm> getLazyTerms(String text, String field) {
		return getLazyTerms(text, 0, text.length(), field);
	}

	@Override
	public CloseableEnumeration<AdjustedTerm> getLazyTerms(String text, int start, int length, String field) {
		// Any of these conditions yields an empty enumeration without touching the analyzer.
		if (text.isEmpty() || length == 0 || start >= text.length())
			return En.empty();
		else
			return new TermEnumeration(this.analyzer, text, start, length, field);
	}

	@ReturnNull
	public AdjustedTerm getFirstTerm(String text, String field) {
		// The default predicate skips terms whose adjusted text is empty, so the first term with a
		// non-empty adjusted form is returned.
		return getFirstTerm(text, field, t -> t.adjusted.length() > 0);
	}

	@Override
	@ReturnNull
	public AdjustedTerm getFirstTerm(String text, String field, Predicate<AdjustedTerm> test) {
		// Null text gives null here, while the other overloads dereference text.
		if (text == null)
			return null;
		try (CloseableEnumeration<AdjustedTerm> en = getLazyTerms(text, 0, text.length(), field)) {
			while (en.hasMoreElements()) {
				AdjustedTerm term = en.nextElement();
				if (test.test(term))
					return term;
			}
			return null;
		} catch (Exception ex) {
			// Any exception, including one raised while closing the enumeration, is rethrown
			// unchecked.
			throw UncheckedError.wrapError(ex);
		}
	}

}
