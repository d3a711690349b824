/*
 * Builds and combines Lucene queries under boolean and span-proximity rules: exact, range and
 * span-near queries, boosts, conjunctions, disjunctions and negations. Null and empty operands are
 * dropped by the combining methods.
 */
package com.e1c.lucene.query.api;

import com.e1c.base.RangeType;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.Query;

public interface ILogicQueryFactory {

	/** Exact-match query chosen by the runtime type of value. */
	Query newExactQuery(String field, Object value);

	/** Range query over one dimension; the bounds are brought to one type first. */
	Query newRangeQuery(String field, Object lowerValue, Object upperValue, RangeType type);

	/** Range query over several dimensions. */
	Query newRangeQuery(String field, Object[] lowerPoint, Object[] upperPoint, RangeType type);

	/** Ordered span-near query over the queries that can be turned into spans. */
	Query newSpanNearQuery(Iterable<Query> queries, int slop);

	Query boostQuery(Query query, float boost);

	Query combineMustQueries(Iterable<? extends Query> queries);

	Query combineMustQueries(Query... queries);

	Query combineShouldQueries(Iterable<Query> queries);

	Query combineShouldQueries(Query... queries);

	Query newBooleanQuery(BooleanClause.Occur occur, Iterable<Query> queries);

	/** Boolean query from the clauses as given. */
	Query newBooleanQuery(Iterable<BooleanClause> clauses);

	/** The first query joins with ocFirst, every later one with ocNext. */
	Query newBooleanQuery(Occur ocFirst, Occur ocNext, Iterable<Query> queries);

	Query mustNot(Query query);

	Query mustNot(Iterable<Query> queries);
}
