/*
 * Finds runs of consecutive simple-term clauses in a boolean query and lets a subclass rewrite
 * each run, for example into a phrase or into the words OR-ed with their synonyms. A run is a
 * stretch of clauses with one occur (not MUST_NOT) whose queries tryGetTerm accepts, all on one
 * field, at least minSequenceLen long. Nested boolean clauses are rewritten the same way. A run
 * whose rewriteSequence gives null stays as it was; when nothing was rewritten, the very same
 * query instance comes back.
 */
package com.e1c.lucene.query;

import com.e1c.meta.ReturnNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public abstract class BooleanSequenceRewriter {

	/**
	 * The term a clause query stands for; isPrefix is set for a prefix query.
	 */
	public static class TermFromQuery {
		public final Term term;
		public final boolean isPrefix;

		public TermFromQuery(Term term, boolean isPrefix) {
			this.term = term;
			this.isPrefix = isPrefix;
		}

		public String text() {
			return term.text();
		}
	}

	/**
	 * One run of clauses: their queries as they stand in the boolean query, the terms behind them,
	 * the shared field and occur, and whether any term is a prefix.
	 */
	public static class SimpleSequence {
		public final List<Query> queries = new ArrayList<>();
		public final List<TermFromQuery> terms = new ArrayList<>();
		public final String field;
		public final BooleanClause.Occur occur;
		public boolean hasPrefix;

		public SimpleSequence(String field, BooleanClause.Occur occur) {
			this.field = field;
			this.occur = occur;
		}

		public void add(Query query, TermFromQuery term) {
			queries.add(query);
			terms.add(term);
			hasPrefix |= term.isPrefix;
		}
	}

	protected final QueryFactory queryFactory;
	protected final int minSequenceLen;
	protected final QueryFactory.Opt opt;

	public BooleanSequenceRewriter(QueryFactory queryFactory, int minSequenceLen, QueryFactory.Opt opt) {
		this.queryFactory = Objects.requireNonNull(queryFactory);
		this.minSequenceLen = minSequenceLen;
		this.opt = Objects.requireNonNull(opt);
	}

	/**
	 * Gives the query that replaces the run, or null to keep the run as it is.
	 */
	@ReturnNull
	public abstract Query rewriteSequence(SimpleSequence sequence);

	/**
	 * The term of a term or prefix query, looking through constant-score and boost wrappers; null
	 * for any other query.
	 */
	@ReturnNull
	protected TermFromQuery tryGetTerm(Query query, QueryFactory.Opt opt) {
		if (query instanceof ConstantScoreQuery)
			return tryGetTerm(((ConstantScoreQuery) query).getQuery(), opt);
		if (query instanceof BoostQuery)
			return tryGetTerm(((BoostQuery) query).getQuery(), opt);
		if (query instanceof TermQuery)
			return new TermFromQuery(((TermQuery) query).getTerm(), false);
		if (query instanceof PrefixQuery)
			return new TermFromQuery(((PrefixQuery) query).getPrefix(), true);
		return null;
	}

	public Query rewriteTermSequence(BooleanQuery bq) {
		final List<BooleanClause> clauses = bq.clauses();
		final List<BooleanClause> result = new ArrayList<>(clauses.size());
		// SHOULD runs are left alone when a minimum-should-match count depends on them.
		final boolean shouldFixed = bq.getMinimumNumberShouldMatch() > 0;
		boolean changed = false;
		SimpleSequence seq = null;
		int seqStart = 0;
		for (int i = 0; i <= clauses.size(); i++) {
			BooleanClause bc = i < clauses.size() ? clauses.get(i) : null;
			TermFromQuery term = null;
			if (bc != null && bc.getOccur() != BooleanClause.Occur.MUST_NOT
				&& !(shouldFixed && bc.getOccur() == BooleanClause.Occur.SHOULD))
			{
				term = tryGetTerm(bc.getQuery(), opt);
			}
			if (seq != null && (term == null || bc.getOccur() != seq.occur || !seq.field.equals(term.term.field()))) {
				changed |= closeSequence(seq, clauses, seqStart, i, result);
				seq = null;
			}
			if (term != null) {
				if (seq == null) {
					seq = new SimpleSequence(term.term.field(), bc.getOccur());
					seqStart = i;
				}
				seq.add(bc.getQuery(), term);
			} else if (bc != null) {
				Query q = bc.getQuery();
				if (q instanceof BooleanQuery) {
					Query nq = rewriteTermSequence((BooleanQuery) q);
					if (nq != q) {
						changed = true;
						bc = new BooleanClause(nq, bc.getOccur());
					}
				}
				result.add(bc);
			}
		}
		if (!changed)
			return bq;
		if (bq.getMinimumNumberShouldMatch() == 0)
			return queryFactory.newBooleanQuery(result);
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		builder.setMinimumNumberShouldMatch(bq.getMinimumNumberShouldMatch());
		for (BooleanClause c : result)
			builder.add(c);
		return builder.build();
	}

	/**
	 * Puts the run's rewrite, or its own clauses, into result; true when it was rewritten. A
	 * rewrite that is a plain boolean query of clauses with the run's occur is spliced in clause
	 * by clause instead of nesting.
	 */
	protected boolean closeSequence(SimpleSequence seq, List<BooleanClause> clauses, int start, int end,
		List<BooleanClause> result)
	{
		Query rewritten = seq.queries.size() >= minSequenceLen ? rewriteSequence(seq) : null;
		if (rewritten == null) {
			result.addAll(clauses.subList(start, end));
			return false;
		}
		if (rewritten instanceof BooleanQuery && ((BooleanQuery) rewritten).getMinimumNumberShouldMatch() == 0) {
			List<BooleanClause> inner = ((BooleanQuery) rewritten).clauses();
			boolean sameOccur = !inner.isEmpty();
			for (BooleanClause c : inner)
				sameOccur &= c.getOccur() == seq.occur;
			if (sameOccur) {
				result.addAll(inner);
				return true;
			}
		}
		result.add(new BooleanClause(rewritten, seq.occur));
		return true;
	}
}
