/*
 * Walks a Lucene query tree to find which index fields it searches. The getFields overloads add
 * field names into a caller-supplied set. The Query overload picks a typed overload by runtime
 * type and recurses through boolean clauses and boost or constant-score wrappers. Query types it
 * does not recognize contribute nothing. getSingleField reads the field directly for common leaf
 * types; otherwise it reports a field only when collection finds exactly one name.
 */
package com.e1c.lucene.query;

import com.e1c.meta.ReturnNull;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PointInSetQuery;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SynonymQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanQuery;

public class QueryInfoCollector
{

	/**
	 * Starts a fresh set, so the result holds the distinct field names of this query alone; an
	 * unrecognized query yields an empty set.
	 */
	public Set<String> getFields(Query query)
	{
		HashSet<String> set = new HashSet<>();
		return getFields(set, query);
	}

	/**
	 * Returns the one field this query searches, or null. For multi-term, span-near and term
	 * queries the field is read straight off the query without visiting anything else.
	 */
	@ReturnNull
	public String getSingleField(Query query)
	{
		if (query instanceof MultiTermQuery) {
			return ((MultiTermQuery)query).getField();
		}
		else if (query instanceof SpanNearQuery) {
			return ((SpanNearQuery)query).getField();
		}
		else if (query instanceof BooleanQuery) {
			return getSingleField((BooleanQuery)query);
		}
		else if (query instanceof TermQuery) {
			return ((TermQuery)query).getTerm().field();
		}
		else if (query instanceof SynonymQuery) {
			// Only the first synonym term's field is read; with no terms there is nothing to
			// report.
			List<Term> terms = ((SynonymQuery)query).getTerms();
			return terms.isEmpty() ? null : terms.get(0).field();
		}
		// Other types fall back to full collection: a boosted term on title gives {title}, so
		// title is returned, while an unhandled query type gives an empty set and null.
		HashSet<String> set = new HashSet<>();
		getFields(set, query);
		if (set.size() == 1) {
			Iterator<String> iterator = set.iterator();
			if (iterator.hasNext())
				return iterator.next();
		}
		return null;
	}

	/**
	 * Collects every field reachable through the clauses; clauses on title and content give a set
	 * of size two and so null, the same result as a query with no clauses.
	 */
	@ReturnNull
	public String getSingleField(BooleanQuery q)
	{
		HashSet<String> set = new HashSet<>();
		getFields(set, q);
		if (set.size() == 1) {
			Iterator<String> iterator = set.iterator();
			if (iterator.hasNext())
				return iterator.next();
		}
		return null;
	}

	/**
	 * The typed overloads add into the given set and return it for chaining. BoostQuery and
	 * ConstantScoreQuery are unwrapped and their inner query dispatched again, so any depth of
	 * wrapping is seen through.
	 */
	public Set<String> getFields(Set<String> set, Query query)
	{
		if (query instanceof BooleanQuery) {
			return getFields(set, (BooleanQuery)query);
		}
		else if (query instanceof PointRangeQuery) {
			return getFields(set, (PointRangeQuery)query);
		}
		else if (query instanceof PointInSetQuery) {
			return getFields(set, (PointInSetQuery)query);
		}
		else if (query instanceof MultiTermQuery) {
			return getFields(set, (MultiTermQuery)query);
		}
		else if (query instanceof PhraseQuery) {
			return getFields(set, (PhraseQuery)query);
		}
		else if (query instanceof TermQuery) {
			return getFields(set, (TermQuery)query);
		}
		else if (query instanceof SpanNearQuery) {
			return getFields(set, (SpanNearQuery)query);
		}
		else if (query instanceof BoostQuery) {
			return getFields(set, ((BoostQuery)query).getQuery());
		}
		else if (query instanceof ConstantScoreQuery) {
			return getFields(set, ((ConstantScoreQuery)query).getQuery());
		}
		return set;
	}

	public Set<String> getFields(Set<String> set, SpanNearQuery query)
	{
		set.add(query.getField());
		return set;
	}

	/**
	 * A wrapped multi-term query goes back through the Query dispatcher, which reaches the
	 * MultiTermQuery overload and adds the wrapped query's field.
	 */
	public Set<String> getFields(Set<String> set, SpanQuery query)
	{
		if (query instanceof SpanMultiTermQueryWrapper)
			return getFields(set, (Query)((SpanMultiTermQueryWrapper<?>)query).getWrappedQuery());
		set.add(query.getField());
		return set;
	}

	public Set<String> getFields(Set<String> set, MultiTermQuery query)
	{
		set.add(query.getField());
		return set;
	}

	public Set<String> getFields(Set<String> set, PointRangeQuery query)
	{
		set.add(query.getField());
		return set;
	}

	public Set<String> getFields(Set<String> set, PointInSetQuery query)
	{
		set.add(query.getField());
		return set;
	}

	public Set<String> getFields(Set<String> set, TermQuery query)
	{
		Term term = query.getTerm();
		String fieldName = term.field();
		set.add(fieldName);
		return set;
	}

	/**
	 * Each clause is re-dispatched, so nested boolean queries are walked recursively and clauses
	 * of every occur kind, MUST_NOT included, add their fields.
	 */
	public Set<String> getFields(Set<String> set, BooleanQuery query)
	{
		for (BooleanClause bc : query.clauses()) {
			getFields(set, bc.getQuery());
		}
		return set;
	}

	public Set<String> getFields(Set<String> set, PhraseQuery phraseQuery)
	{
		Term[] clauses = phraseQuery.getTerms();
		for (Term t : clauses) {
			set.add(t.field());
		}
		return set;
	}

	public TermCollector newTermCollector()
	{
		return new TermCollector();
	}
}
