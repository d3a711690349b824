/*
 * Walks a query tree from the root down and lets an IQueryConverter replace, keep or drop each
 * subquery. ScanToDeep from the callback opens boolean, boost, constant-score and disjunction-max
 * wrappers and asks about their children; on any other query there is nothing deeper, so it is
 * kept as it is. Wrappers are rebuilt only when a child changed, so an untouched tree comes back
 * as the same instance; a wrapper that loses all its children is dropped too.
 */
package com.e1c.lucene.query;

import com.e1c.lucene.query.api.IQueryConverter;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Stateless;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;

@Stateless
public class QueryConverter {

	/**
	 * Returns the converted tree, or null when everything was dropped.
	 */
	@ReturnNull
	public Query convertQuery(Query query, IQueryConverter converter) {
		return convert(null, 1, 0, query, 0, converter);
	}

	@ReturnNull
	protected Query convert(Query parent, int count, int i, Query query, int deep, IQueryConverter converter) {
		Query result = converter.convert(parent, count, i, query, deep);
		if (result != IQueryConverter.ScanToDeep)
			return result;
		if (query instanceof BooleanQuery)
			return convertChildren((BooleanQuery) query, deep + 1, converter);
		if (query instanceof BoostQuery) {
			BoostQuery bq = (BoostQuery) query;
			Query inner = convert(query, 1, 0, bq.getQuery(), deep + 1, converter);
			if (inner == bq.getQuery())
				return query;
			return inner == null ? null : new BoostQuery(inner, bq.getBoost());
		}
		if (query instanceof ConstantScoreQuery) {
			ConstantScoreQuery csq = (ConstantScoreQuery) query;
			Query inner = convert(query, 1, 0, csq.getQuery(), deep + 1, converter);
			if (inner == csq.getQuery())
				return query;
			return inner == null ? null : new ConstantScoreQuery(inner);
		}
		if (query instanceof DisjunctionMaxQuery)
			return convertChildren((DisjunctionMaxQuery) query, deep + 1, converter);
		return query;
	}

	@ReturnNull
	protected Query convertChildren(BooleanQuery query, int deep, IQueryConverter converter) {
		List<BooleanClause> clauses = query.clauses();
		List<BooleanClause> result = new ArrayList<>(clauses.size());
		boolean changed = false;
		int countShould = 0;
		int countMustNot = 0;
		boolean hadPositive = false;
		for (int i = 0; i < clauses.size(); i++) {
			BooleanClause bc = clauses.get(i);
			hadPositive |= bc.getOccur() != BooleanClause.Occur.MUST_NOT;
			Query q = convert(query, clauses.size(), i, bc.getQuery(), deep, converter);
			if (q != bc.getQuery())
				changed = true;
			if (q == null)
				continue;
			if (bc.getOccur() == BooleanClause.Occur.SHOULD)
				countShould++;
			else if (bc.getOccur() == BooleanClause.Occur.MUST_NOT)
				countMustNot++;
			result.add(q == bc.getQuery() ? bc : new BooleanClause(q, bc.getOccur()));
		}
		if (!changed)
			return query;
		if (result.isEmpty())
			return null;
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		// Dropped SHOULD clauses cannot be required any more.
		builder.setMinimumNumberShouldMatch(Math.min(query.getMinimumNumberShouldMatch(), countShould));
		for (BooleanClause bc : result)
			builder.add(bc);
		// Only negations left of a query that had a positive part: they now exclude from
		// everything, instead of leaving a query that matches nothing.
		if (hadPositive && countMustNot == result.size())
			builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
		return builder.build();
	}

	@ReturnNull
	protected Query convertChildren(DisjunctionMaxQuery query, int deep, IQueryConverter converter) {
		List<Query> disjuncts = query.getDisjuncts();
		List<Query> result = new ArrayList<>(disjuncts.size());
		boolean changed = false;
		for (int i = 0; i < disjuncts.size(); i++) {
			Query d = disjuncts.get(i);
			Query q = convert(query, disjuncts.size(), i, d, deep, converter);
			if (q != d)
				changed = true;
			if (q != null)
				result.add(q);
		}
		if (!changed)
			return query;
		if (result.isEmpty())
			return null;
		return new DisjunctionMaxQuery(result, query.getTieBreakerMultiplier());
	}
}
