/*
 * Accumulates the terms and wildcard patterns found in query trees, so callers can list the words
 * a search used. addTerms(Query) dispatches on the runtime type, descending into boolean, span,
 * boost and constant-score wrappers, and each adder reports a count of what it appended. Terms are
 * filtered by a suitable-field list, by default content and title. The two lists persist across
 * calls, so one instance can gather from several queries, and the copy methods return their texts
 * deduplicated in first-seen order.
 */
package com.e1c.lucene.query;

import com.e1c.base.collection.ILineList;
import com.e1c.core.collection.LineList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.queries.BoostingQuery;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SynonymQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spans.SpanBoostQuery;
import org.apache.lucene.search.spans.SpanContainingQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanNotQuery;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanPositionRangeQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.search.spans.SpanWithinQuery;

public class TermCollector
{

	/**
	 * Both lists keep insertion order and may hold duplicates; getTerms and getPatterns hand out
	 * these live lists.
	 */
	protected List<Term> terms = new ArrayList<>();
	protected List<Term> patterns = new ArrayList<>();
	protected String[] fields = new String[] {"content", "title"};

	public TermCollector() {}

	public final List<Term> getTerms()
	{
		return terms;
	}

	public final ILineList<String> copyTerms()
	{
		return copyTerms(terms);
	}

	public final List<Term> getPatterns()
	{
		return patterns;
	}

	public final ILineList<String> copyPatterns()
	{
		return copyTerms(patterns);
	}

	/**
	 * Deduplicates by text alone, keeping first-seen order: content:cat, title:cat, content:dog
	 * give cat, dog.
	 */
	protected static ILineList<String> copyTerms(List<Term> terms)
	{
		LineList<String> result = new LineList<>(terms.size());
		Set<String> set = new HashSet<>(terms.size());
		for (Term t : terms) {
			String s = t.text();
			if (!set.contains(s)) {
				result.add(s);
				set.add(s);
			}
		}
		return result;
	}

	public final String[] getSuitableFields()
	{
		return fields;
	}

	/**
	 * The array is kept by reference, so later changes the caller makes to it change filtering;
	 * returns this for chaining.
	 */
	public final TermCollector setSuitableFields(String... fields)
	{
		this.fields = fields;
		return this;
	}

	public final boolean isSuitableField(String field)
	{
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 or 1. A term is dropped when its field is not suitable or it equals the term added
	 * just before, so A, A, B stores A, B but A, B, A stores all three.
	 */
	public int addToTerms(Term t)
	{
		if (isSuitableField(t.field())) {
			int s = terms.size();
			if (s == 0 || !terms.get(s-1).equals(t)) {
				terms.add(t);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Same rule as addToTerms, applied to the pattern list.
	 */
	public int addToPatterns(Term t)
	{
		if (isSuitableField(t.field())) {
			int s = patterns.size();
			if (s == 0 || !patterns.get(s-1).equals(t)) {
				patterns.add(t);
				return 1;
			}
		}
		return 0;
	}

	public int addTerms(PhraseQuery query)
	{
		Term[] t = query.getTerms();
		// Only the first term's field is checked, and all terms are then added without the
		// consecutive-duplicate check.
		if (t.length > 0 && isSuitableField(t[0].field())) {
			terms.addAll(Arrays.asList(t));
			return t.length;
		}
		return 0;
	}

	public int addTerms(SpanNearQuery query)
	{
		int count = 0;
		for (SpanQuery q : query.getClauses()) {
			count += addTerms(q);
		}
		return count;
	}

	public int addTerms(SpanOrQuery query)
	{
		int count = 0;
		for (SpanQuery q : query.getClauses()) {
			count += addTerms(q);
		}
		return count;
	}

	/**
	 * Span types are handled by recursion: containing and within queries contribute both big and
	 * little sides, and a span-not only its include side, so excluded words are not listed.
	 */
	public int addTerms(SpanQuery query)
	{
		int count = 0;
		if (query instanceof SpanTermQuery) {
			count += addToTerms(((SpanTermQuery)query).getTerm());
		}
		else if (query instanceof SpanMultiTermQueryWrapper) {
			// The wrapped query goes through addTerms(Query), so a wrapped prefix lands in terms
			// and a wrapped wildcard in patterns.
			count += addTerms((Query)((SpanMultiTermQueryWrapper<?>) query).getWrappedQuery());
		}
		else if (query instanceof SpanNearQuery) {
			count += addTerms((SpanNearQuery)query);
		}
		else if (query instanceof SpanOrQuery) {
			count += addTerms((SpanOrQuery)query);
		}
		else if (query instanceof SpanBoostQuery) {
			count += addTerms(((SpanBoostQuery) query).getQuery());
		}
		else if (query instanceof SpanPositionRangeQuery) {
			count += addTerms(((SpanPositionRangeQuery) query).getMatch());
		}
		else if (query instanceof SpanContainingQuery) {
			count += addTerms(((SpanContainingQuery) query).getBig());
			count += addTerms(((SpanContainingQuery) query).getLittle());
		}
		else if (query instanceof SpanWithinQuery) {
			count += addTerms(((SpanWithinQuery) query).getBig());
			count += addTerms(((SpanWithinQuery) query).getLittle());
		}
		else if (query instanceof SpanNotQuery) {
			count += addTerms(((SpanNotQuery) query).getInclude());
		}
		return count;
	}

	public int addTerms(BooleanQuery query)
	{
		int count = 0;
		for (BooleanClause c : query.clauses()) {
			count += addTerms(c.getQuery());
		}
		return count;
	}

	/**
	 * Each bound that is present is recorded as a term, without the consecutive-duplicate check,
	 * and their number is reported; an open bound is skipped.
	 */
	public int addTerms(TermRangeQuery query)
	{
		if (isSuitableField(query.getField())) {
			int s = terms.size();
			if (query.getLowerTerm() != null)
				terms.add(new Term(query.getField(), query.getLowerTerm()));
			if (query.getUpperTerm() != null)
				terms.add(new Term(query.getField(), query.getUpperTerm()));
			return terms.size() - s;
		}
		return 0;
	}

	/**
	 * As with phrases, only the first term's field is checked before every term is added.
	 */
	public int addTerms(SynonymQuery query)
	{
		List<Term> t = query.getTerms();
		if (!t.isEmpty() && isSuitableField(t.get(0).field())) {
			terms.addAll(t);
			return t.size();
		}
		return 0;
	}

	/**
	 * Sums the counts reported by the typed adders; query types not listed add nothing and give 0.
	 */
	public int addTerms(Query query)
	{
		int count = 0;
		if (query instanceof TermQuery) {
			count += addToTerms(((TermQuery)query).getTerm());
		}
		else if (query instanceof BooleanQuery) {
			count += addTerms((BooleanQuery)query);
		}
		else if (query instanceof PhraseQuery) {
			count += addTerms((PhraseQuery)query);
		}
		else if (query instanceof PrefixQuery) {
			// A prefix is stored as an ordinary term, while a wildcard goes to the pattern list.
			count += addToTerms(((PrefixQuery)query).getPrefix());
		}
		else if (query instanceof WildcardQuery) {
			count += addToPatterns(((WildcardQuery)query).getTerm());
		}
		else if (query instanceof SynonymQuery) {
			count += addTerms(((SynonymQuery) query));
		}
		else if (query instanceof BoostQuery) {
			count += addTerms(((BoostQuery) query).getQuery());
		}
		else if (query instanceof BoostingQuery) {
			count += addTerms(((BoostingQuery) query).getContext());
			count += addTerms(((BoostingQuery) query).getMatch());
		}
		else if (query instanceof FuzzyQuery) {
			count += addToTerms(((FuzzyQuery)query).getTerm());
		}
		else if (query instanceof SpanQuery) {
			count += addTerms((SpanQuery)query);
		}
		else if (query instanceof ConstantScoreQuery) {
			count += addTerms(((ConstantScoreQuery)query).getQuery());
		}
		else if (query instanceof TermRangeQuery) {
			count += addTerms(((TermRangeQuery)query));
		}
		return count;
	}

}
