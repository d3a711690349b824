/*
 * Span rewrite of multi-term queries (prefix, wildcard and the like inside span queries) that
 * stops expanding at a term limit. Each query gets the limit SubQueryTermLimits gives for its
 * pattern length. For a one-character pattern, terms longer than maxTermLenForSingleCharPrefix
 * are skipped. The terms found become a SpanOrQuery of span terms, as with Lucene's
 * SCORING_SPAN_QUERY_REWRITE. One counter gathers, over all queries rewritten with this
 * instance, the terms added, the long terms skipped and whether some limit was reached.
 */
package com.e1c.lucene.search.rewriters;

import com.e1c.lucene.query.QueryTools;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermContext;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.UnicodeUtil;

public class ScoringRewriteForSpanQueryWithLimits extends SpanMultiTermQueryWrapper.SpanRewriteMethod
	implements IQueryTermsCounterProvider
{
	protected final MultiTermQueryLimits limits;
	protected final SubQueryTermLimits subQueryLimits;
	protected final QueryTools queryTools = new QueryTools();
	/** Updated under its own lock, since rewrites may run in several threads. */
	protected final QueryTermsCounter counter = new QueryTermsCounter();

	public ScoringRewriteForSpanQueryWithLimits(MultiTermQueryLimits limits, SubQueryTermLimits subQueryLimits) {
		this.limits = Objects.requireNonNull(limits);
		this.subQueryLimits = Objects.requireNonNull(subQueryLimits);
	}

	@Override
	public IQueryTermsCounter getQueryTermsCounter() {
		return counter;
	}

	@Override
	public SpanQuery rewrite(IndexReader reader, MultiTermQuery query) throws IOException {
		final int patternLen = queryTools.getPatternLen(query);
		final int limit = subQueryLimits.getTermsLimit(patternLen);
		final boolean skipLong = patternLen == 1;
		final IndexReaderContext top = reader.getContext();
		// Sorted like Lucene's own scoring rewrite, so equal queries rewrite to equal clauses.
		final Map<BytesRef, TermContext> found = new TreeMap<>();
		// One attribute source for all segments, as TermCollectingRewrite does (fuzzy queries
		// share state through it).
		final AttributeSource atts = new AttributeSource();
		boolean complete = true;
		int skipped = 0;
		scan:
		for (LeafReaderContext leaf : top.leaves()) {
			Terms terms = leaf.reader().terms(query.getField());
			if (terms == null)
				continue;
			TermsEnum te = getTermsEnum(query, terms, atts);
			BytesRef bytes;
			while ((bytes = te.next()) != null) {
				TermContext tc = found.get(bytes);
				if (tc == null) {
					if (skipLong && UnicodeUtil.codePointCount(bytes) > limits.maxTermLenForSingleCharPrefix) {
						skipped++;
						continue;
					}
					if (found.size() >= limit) {
						complete = false;
						break scan;
					}
					tc = new TermContext(top);
					found.put(BytesRef.deepCopyOf(bytes), tc);
				}
				tc.register(te.termState(), leaf.ord, te.docFreq(), te.totalTermFreq());
			}
		}
		final SpanQuery[] clauses = new SpanQuery[found.size()];
		int i = 0;
		for (Map.Entry<BytesRef, TermContext> e : found.entrySet()) {
			Term term = new Term(query.getField(), e.getKey());
			// After an early stop the states miss the segments not scanned, so the span term
			// looks its term up itself.
			clauses[i++] = complete ? new SpanTermQuery(term, e.getValue()) : new SpanTermQuery(term);
		}
		synchronized (counter) {
			counter.addedTerms += clauses.length;
			counter.skippedLongTerms += skipped;
			if (!complete)
				counter.limitHasBeenReached = true;
		}
		return new SpanOrQuery(clauses);
	}
}
