/*
 * Expands runs of plain terms in queries with synonyms from a word-synonym dictionary.
 * combineBooleanQueryWithSynonyms hands a boolean query to a BooleanSequenceRewriter, whose
 * callback finds synonym ranges for each term sequence through findSynonyms and
 * tryBuildSynonymsByRange. It then splices each range back as the original words OR-ed with their
 * synonyms, boosting one side. The extract methods separately recognize phrase, span-near and
 * all-MUST boolean queries built from simple terms and package their terms, field and ordering.
 * The dictionary reader is fetched from the supplier on each lookup.
 */
package com.e1c.lucene.query;

import com.e1c.core.collection.IntList;
import com.e1c.fts.api.dictionaries.IWordSynonymsReader;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymGroupByKeyPart;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Stateless;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;

@Stateless
public class SynonymQueryFactory
{
	protected final QueryFactory queryFactory;
	protected final QueryTools queryTools = new QueryTools();
	protected final Supplier<IWordSynonymsReader> wordSynonyms;

	public SynonymQueryFactory(QueryFactory queryFactory, Supplier<IWordSynonymsReader> wordSynonyms)
	{
		this.queryFactory = Objects.requireNonNull(queryFactory);
		this.wordSynonyms = Objects.requireNonNull(wordSynonyms);
	}

	/**
	 * Result of a synonym lookup over one sequence: the sequence's original clause queries, the
	 * occur they share, and the synonym ranges found.
	 */
	public static class BuiltSynonyms
	{
		public List<Query> sourceTerms;
		public BooleanClause.Occur occur;
		public List<SynonymsByRange> synonyms;
	}

	/**
	 * Half-open range [iStartTerm, iEndTerm) of source term indexes covered by one synonym group,
	 * plus the query built for its synonyms.
	 */
	public static class SynonymsByRange
	{
		public int iStartTerm;
		public int iEndTerm;
		public Query synonyms;
	}

	/**
	 * Each term sequence the rewriter finds is passed to rewriteSequence; a null from there means
	 * no synonyms were found for it.
	 */
	public Query combineBooleanQueryWithSynonyms(BooleanQuery bq, int minSequenceLen, QueryFactory.Opt opt)
	{
		BooleanSequenceRewriter rewriter = new BooleanSequenceRewriter(queryFactory, minSequenceLen, opt) {

			@Override
			public Query rewriteSequence(BooleanSequenceRewriter.SimpleSequence sequence)
			{
				BuiltSynonyms synonyms = findSynonyms(sequence, this.minSequenceLen, this.opt);
				if (synonyms != null) {
					return combineBooleanClausesWithSynonyms(synonyms, this.minSequenceLen);
				}
				return null;
			}

			@Override
			protected BooleanSequenceRewriter.TermFromQuery tryGetTerm(Query query, QueryFactory.Opt opt)
			{
				BooleanSequenceRewriter.TermFromQuery term = super.tryGetTerm(query, opt);
				// prefix terms are only usable when stemming is expressed as wildcards
				if (term != null && term.isPrefix && !opt.stemmingAsWildcard)
					return null;
				return term;
			}

		};
		return rewriter.rewriteTermSequence(bq);
	}

	/**
	 * Returns null when the sequence is shorter than minSequenceLen or the first lookup, from key
	 * position 0, yields no usable range.
	 */
	@ReturnNull
	protected BuiltSynonyms findSynonyms(BooleanSequenceRewriter.SimpleSequence sequence, int minSequenceLen,
		QueryFactory.Opt opt)
	{
		BuiltSynonyms result;
		if (sequence.queries.size() < minSequenceLen)
			return null;
		IWordSynonymsReader finder = wordSynonyms.get();
		String[] key;
		if (opt.doStemming)
			key = finder.getKey(sequence.terms, BooleanSequenceRewriter.TermFromQuery::text);
		else
			key = finder.getNormalizedKey(sequence.terms, BooleanSequenceRewriter.TermFromQuery::text);
		SynonymsByRange syn;
		List<SynonymsByRange> synonyms = new ArrayList<>();
		// iEnd is the last start index that still leaves minSequenceLen key parts; a key of 5
		// parts with minSequenceLen 2 allows starts 0 to 3.
		int iEnd = key.length - minSequenceLen;
		// Each next lookup starts where the previous range ended; the first lookup that yields no
		// usable range ends the scan, and ranges already collected are kept.
		for (int i = 0; i <= iEnd; i = syn.iEndTerm) {
			SynonymGroupByKeyPart gr = finder.findSynonymsByKeyPart(key, i, minSequenceLen);
			syn = tryBuildSynonymsByRange(gr, sequence.field, minSequenceLen);
			if (syn == null) {
				break;
			}
			synonyms.add(syn);
		}
		if (synonyms.isEmpty())
			return null;
		result = new BuiltSynonyms();
		result.sourceTerms = sequence.queries;
		result.synonyms = synonyms;
		result.occur = sequence.occur;
		return result;
	}

	/**
	 * Turns one dictionary hit into a term range, or null when there is no hit, the found
	 * synonym's size is below minSequenceLen, or the synonym query is null or empty.
	 */
	@PassNull
	protected SynonymsByRange tryBuildSynonymsByRange(@Nullable SynonymGroupByKeyPart group, String field, int minSequenceLen)
	{
		SynonymsByRange result;

		if (group == null)
			return null;

		Synonym synonym = group.getFoundSynonym();
		if (synonym.size() < minSequenceLen)
			return null;
		// Multi-word lookups pass -1; single-word lookups pass the index of the found synonym
		// within the group on to synonymsToQuery.
		int iSkipSynonym;
		if (minSequenceLen > 1) {
			iSkipSynonym = -1;
		}
		else {
			iSkipSynonym = group.getFoundIndex();
		}
		Query synQuery = queryFactory.synonymsToQuery(field, group, iSkipSynonym);
		if (EmptyQuery.isNullOrEmpty(synQuery)) {
			return null;
		}

		result = new SynonymsByRange();
		result.iStartTerm = group.partStart();
		result.iEndTerm = group.partEnd();
		result.synonyms = synQuery;

		return result;
	}

	/**
	 * Rebuilds the sequence in source order, keeping each term outside a range as its own clause;
	 * at least one range is required, since the first and last are read directly. For five source
	 * terms and one range [1,3), the clauses are term0, then terms 1 and 2 combined with their
	 * synonyms, then term3 and term4.
	 */
	public Query combineBooleanClausesWithSynonyms(BuiltSynonyms bs, int minSequenceLen)
	{
		List<BooleanClause> clauses = new ArrayList<>();

		int iStart = bs.synonyms.get(0).iStartTerm;
		for (int i = 0; i < iStart; i++) {
			clauses.add(new BooleanClause(bs.sourceTerms.get(i), bs.occur));
		}

		// Starting at Integer.MAX_VALUE makes the gap loop add nothing before the first range,
		// whose leading terms were added above; later iterations fill the gaps between ranges.
		int iPrev = Integer.MAX_VALUE;
		for (SynonymsByRange range : bs.synonyms) {
			for (int i = iPrev; i < range.iStartTerm; i++) {
				clauses.add(new BooleanClause(bs.sourceTerms.get(i), bs.occur));
			}

			List<Query> selection = bs.sourceTerms.subList(range.iStartTerm, range.iEndTerm);
			Query base = queryFactory.newBooleanQuery(bs.occur, selection);
			Query result;
			// A boost of 100 goes to the synonyms for multi-word sequences and to the original
			// words for single-word lookups; the synonym boost is written back into
			// range.synonyms, so this call changes the passed BuiltSynonyms.
			if (minSequenceLen > 1) {
				range.synonyms = queryFactory.boostQuery(range.synonyms, 100f);
			}
			else {
				base = queryFactory.boostQuery(base, 100f);
			}
			result = queryFactory.combineShouldQueries(base, range.synonyms);

			clauses.add(new BooleanClause(result, bs.occur));
			iPrev = range.iEndTerm;
		}

		int iEnd = bs.synonyms.get(bs.synonyms.size()-1).iEndTerm;
		for (int i = iEnd; i < bs.sourceTerms.size(); i++) {
			clauses.add(new BooleanClause(bs.sourceTerms.get(i), bs.occur));
		}

		return queryFactory.newBooleanQuery(clauses);
	}

	/**
	 * The constructor shown always sets span to 0 and positions to an empty array.
	 */
	public static class PhraseToFindSynonyms
	{
		public final List<Term> terms;
		public final boolean ordered;
		public final String field;
		public final int[] positions;
		public final int span;

		public PhraseToFindSynonyms(List<Term> terms, boolean ordered, String field)
		{
			this.span = 0;
			this.terms = terms;
			this.field = field;
			this.ordered = ordered;
			this.positions = new int[0];
		}
	}

	/**
	 * Only phrase, span-near and boolean queries can qualify; a single term query never does, and
	 * boost and constant-score wrappers are looked through.
	 */
	public PhraseToFindSynonyms extractSimplePhraseToFindSynonyms(Query query, QueryFactory.Opt opt)
	{
		if (query instanceof PhraseQuery)
			return extractSimplePhraseToFindSynonyms((PhraseQuery)query, opt);
		else if (query instanceof TermQuery)
			return null;
		else if (query instanceof BooleanQuery)
			return extractSimplePhraseToFindSynonyms((BooleanQuery)query, opt);
		else if (query instanceof SpanNearQuery)
			return extractSimplePhraseToFindSynonyms((SpanNearQuery)query, opt);
		else if (query instanceof ConstantScoreQuery)
			return extractSimplePhraseToFindSynonyms(((ConstantScoreQuery)query).getQuery(), opt);
		else if (query instanceof BoostQuery)
			return extractSimplePhraseToFindSynonyms(((BoostQuery) query).getQuery(), opt);
		else
			return null;
	}

	/**
	 * A phrase needs at least two terms; it is marked ordered and takes its field from the first
	 * term.
	 */
	@ReturnNull
	protected PhraseToFindSynonyms extractSimplePhraseToFindSynonyms(PhraseQuery query, QueryFactory.Opt opt)
	{
		Term[] terms = query.getTerms();
		if (terms.length > 1) {
			return new PhraseToFindSynonyms(Arrays.asList(terms), true, terms[0].field());
		}
		return null;
	}

	protected PhraseToFindSynonyms extractSimplePhraseToFindSynonyms(SpanNearQuery query, QueryFactory.Opt opt)
	{
		SpanQuery [] clauses = query.getClauses();
		if (clauses.length <= 1) {
			return null;
		}
		List<Term> result = new ArrayList<>(clauses.length);
		int pos = 0;
		IntList positions = new IntList(clauses.length);
		for (SpanQuery span : clauses) {
			// A wrapped prefix is accepted only when stemming is expressed as wildcards, and its
			// prefix text is kept as a term; any other wrapped query, nested span or other span
			// type rejects the whole query.
			if (span instanceof SpanMultiTermQueryWrapper && opt.stemmingAsWildcard) {
				Query wrapped = ((SpanMultiTermQueryWrapper<?>) span).getWrappedQuery();
				if (wrapped instanceof PrefixQuery) {
					result.add(((PrefixQuery) wrapped).getPrefix());
					positions.add(pos++);
				}
				else {
					return null;
				}
			}
			else if (span instanceof SpanTermQuery) {
				result.add(((SpanTermQuery) span).getTerm());
				positions.add(pos++);
			}
			else if (span instanceof SpanNearQuery) {
				return null;
			}
			else {
				return null;
			}
		}
		// An empty field from getField rejects the phrase; an accepted span-near keeps its own
		// ordering.
		String field = queryTools.getField(result);
		if (field.isEmpty()) {
			return null;
		}
		return new PhraseToFindSynonyms(result, query.isInOrder(), field);
	}

	protected PhraseToFindSynonyms extractSimplePhraseToFindSynonyms(BooleanQuery query, QueryFactory.Opt opt)
	{
		if (query.clauses().size() <= 1) {
			return null;
		}
		List<Term> result = new ArrayList<>(query.clauses().size());
		for (BooleanClause clause : query.clauses()) {
			// Only a conjunction qualifies: any SHOULD, FILTER or MUST_NOT clause rejects the
			// query.
			if (clause.getOccur() != BooleanClause.Occur.MUST)
				return null;
			Query qu = clause.getQuery();
			if (qu instanceof TermQuery) {
				result.add(((TermQuery) qu).getTerm());
			}
			else if (qu instanceof PrefixQuery && opt.stemmingAsWildcard){
				result.add(((PrefixQuery) qu).getPrefix());
			}
			else {
				return null;
			}
		}
		if (query.clauses().size() != result.size()) {
			return null;
		}
		String field = queryTools.getField(result);
		if (field.isEmpty()) {
			return null;
		}
		// Every term must lie on the field getField returned; the result is marked unordered.
		for (Term t : result) {
			if (!field.equals(t.field())) {
				return null;
			}
		}
		return new PhraseToFindSynonyms(result, false, field);
	}

}
