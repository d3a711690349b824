/*
 * Helpers that inspect and rewrite Lucene query trees by recursive instanceof dispatch: each
 * public method checks the concrete query type, unwraps or rebuilds it, and recurses into its
 * sub-queries. Field renaming flows through the replaceField overloads, routed by
 * replaceField(Query, Function). Span sub-trees go through the cloneSpanQuery overloads, and the
 * two families call each other for SpanNearQuery, SpanTermQuery and SpanMultiTermQueryWrapper.
 * Other groups convert between span and non-span forms, count wildcard and prefix pattern lengths
 * into a caller-supplied histogram array, and estimate a query's maximum score from its boosts.
 * The counting methods mutate only the array they are given, and the rewrite-method setters mutate
 * the queries passed in.
 */
package com.e1c.lucene.query;

import static org.apache.lucene.search.BooleanClause.Occur.FILTER;
import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.MUST_NOT;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.e1c.base.RangeType;
import com.e1c.base.exception.UnknownObjectException;
import com.e1c.lucene.query.api.ICanReplaceField;
import com.e1c.lucene.query.api.IQueryFieldReplacer;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Stateless;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.apache.lucene.index.Term;
import org.apache.lucene.queries.BoostingQuery;
import org.apache.lucene.queries.CustomScoreQuery;
import org.apache.lucene.queries.function.BoostedQuery;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MultiPhraseQuery;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.SynonymQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.join.ToChildBlockJoinQuery;
import org.apache.lucene.search.join.ToParentBlockJoinQuery;
import org.apache.lucene.search.spans.SpanBoostQuery;
import org.apache.lucene.search.spans.SpanContainingQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanNotQuery;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanPositionCheckQuery;
import org.apache.lucene.search.spans.SpanPositionRangeQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.search.spans.SpanWithinQuery;

/**
 * Implements IQueryFieldReplacer through replaceField(Query, Function); none of the methods below
 * read or write instance fields, so every result depends only on the arguments.
 */
@Stateless
public class QueryTools extends QueryInfoCollector implements IQueryFieldReplacer {

  /**
   * True only when the query has at least one clause and every clause is SHOULD; an empty
   * BooleanQuery yields false even though the loop finds no counterexample.
   */
  public final boolean isAllShouldClauses(BooleanQuery query) {
    for (BooleanClause bc : query.clauses()) {
      if (bc.getOccur() != SHOULD) {
        return false;
      }
    }
    return query.clauses().size() != 0;
  }

  /**
   * Same rule for MUST_NOT: -a -b gives true, +a -b gives false, and an empty query gives false.
   */
  public final boolean isAllMustNotClauses(BooleanQuery query) {
    for (BooleanClause c : query.clauses()) {
      if (c.getOccur() != MUST_NOT) {
        return false;
      }
    }
    return query.clauses().size() != 0;
  }

  /**
   * Sets the rewrite method to every MultiTermQuery in the supplied query, and its children
   *
   * @param query  A MultiTermQuery or a query that embeds a MultiTermQuery (e.g. boolean query)
   * @param method new method
   * @return the number of MultiTermQuery queries that have been rewritten. FuzzyQuery is NOT rewritten
   */
  public int setMultiTermRewriteMethod(Query query, MultiTermQuery.RewriteMethod method) {
    // Only three container types are descended into: BooleanQuery clauses, BoostQuery and
    // BoostedQuery. A MultiTermQuery under any other wrapper, such as ConstantScoreQuery or a span
    // wrapper, is left alone and adds nothing to the count.
    int count = 0;

    if (query instanceof MultiTermQuery) {
      MultiTermQuery mtq = (MultiTermQuery) query;
      // FuzzyQuery is itself a MultiTermQuery, so it has to be excluded explicitly here; it is
      // neither changed nor counted.
      if (query instanceof FuzzyQuery) {
        // fuzzy queries keep their own rewrite method
      } else {
        // set the new method
        mtq.setRewriteMethod(method);
        count++;
      }
    } else if (query instanceof BooleanQuery) {
      BooleanQuery bq = (BooleanQuery) query;
      for (BooleanClause bc : bq.clauses()) {
        // Counts from every clause are summed whatever its occur; a boolean query holding a
        // PrefixQuery, a WildcardQuery and a FuzzyQuery returns 2.
        count += setMultiTermRewriteMethod(bc.getQuery(), method);
      }
    } else if (query instanceof BoostQuery) {
      count += setMultiTermRewriteMethod(((BoostQuery) query).getQuery(), method);
    } else if (query instanceof BoostedQuery) {
      count += setMultiTermRewriteMethod(((BoostedQuery) query).getQuery(), method);
    }
    return count;
  }

  /**
   * Sets the span rewrite method to every SpanMultiTermQueryWrapper in the supplied query, and its children
   *
   * @param query  A SpanMultiTermQueryWrapper or a query that embeds one (e.g. span near query)
   * @param method new method
   * @return the number of SpanMultiTermQueryWrapper queries that have been updated
   */
  public int setSpanRewriteMethod(Query query, SpanMultiTermQueryWrapper.SpanRewriteMethod method) {
    // Walks SpanNearQuery and SpanOrQuery clauses, SpanBoostQuery, and the non-span wrappers
    // BooleanQuery, BoostQuery, BoostedQuery and ConstantScoreQuery. Span containers not listed,
    // such as SpanNotQuery, are not entered, so wrappers beneath them keep their rewrite method.
    int count = 0;

    if (query instanceof SpanMultiTermQueryWrapper) {
      SpanMultiTermQueryWrapper wrapper = (SpanMultiTermQueryWrapper) query;
      // Only the wrapper's span rewrite method is set; the MultiTermQuery it wraps is not touched
      // by this method.
      wrapper.setRewriteMethod(method);
      count++;
    } else if (query instanceof SpanNearQuery) {
      SpanNearQuery snq = (SpanNearQuery) query;
      for (SpanQuery sq : snq.getClauses()) {
        count += setSpanRewriteMethod(sq, method);
      }
    } else if (query instanceof SpanOrQuery) {
      SpanOrQuery soq = (SpanOrQuery) query;
      for (SpanQuery sq : soq.getClauses()) {
        count += setSpanRewriteMethod(sq, method);
      }
    } else if (query instanceof SpanBoostQuery) {
      count += setSpanRewriteMethod(((SpanBoostQuery) query).getQuery(), method);
    } else if (query instanceof BooleanQuery) {
      BooleanQuery bq = (BooleanQuery) query;
      for (BooleanClause bc : bq.clauses()) {
        count += setSpanRewriteMethod(((Query) bc.getQuery()), method);
      }
    } else if (query instanceof BoostQuery) {
      count += setSpanRewriteMethod(((BoostQuery) query).getQuery(), method);
    } else if (query instanceof BoostedQuery) {
      count += setSpanRewriteMethod(((BoostedQuery) query).getQuery(), method);
    } else if (query instanceof ConstantScoreQuery) {
      count += setSpanRewriteMethod(((ConstantScoreQuery) query).getQuery(), method);
    }
    return count;
  }

  public RangeType getRangeType(String startType, String endType) {
    // Bracket tokens decide the bounds: '{' opens an exclusive lower bound, '}' closes an
    // exclusive upper bound, and any other token counts as inclusive. ("{", "]") gives
    // ExclusiveInclusive, ("[", "}") gives InclusiveExclusive, and ("[", "]") keeps the
    // InclusiveInclusive default. Calling equals on the literal lets a null token fall through to
    // inclusive without throwing.
    RangeType type = RangeType.InclusiveInclusive;
    if ("{".equals(startType)) {
      type = "}".equals(endType) ? RangeType.ExclusiveExclusive : RangeType.ExclusiveInclusive;
    } else if ("}".equals(endType)) {
      type = RangeType.InclusiveExclusive;
    }

    return type;
  }

  public Term replaceField(Term term, Function<String, String> replaceField) {
    // The new field is compared by reference, not by equals. The original Term is returned only if
    // the function hands back the very same String instance, and callers rely on this to detect
    // that nothing changed and keep their own instance. A function that returns an equal but
    // distinct string still produces a new Term with the same text.
    String fn = replaceField.apply(term.field());
    if (fn == term.field()) {
      return term;
    } else {
      return new Term(fn, term.text());
    }
  }

  public Term[] replaceField(Term[] terms, Function<String, String> replaceField) {
    // Always allocates a new array of the same length, even if every Term comes back unchanged; an
    // empty input gives an empty array.
    Term[] result = new Term[terms.length];
    for (int i = 0; i < terms.length; i++) {
      result[i] = replaceField(terms[i], replaceField);
    }
    return result;
  }

  public Term[] replaceField(List<Term> terms, Function<String, String> replaceField) {
    // List form of the same mapping; the resulting array keeps list order.
    Term[] result = new Term[terms.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = replaceField(terms.get(i), replaceField);
    }
    return result;
  }

  public TermQuery replaceField(TermQuery query, Function<String, String> replaceField) {
    // Keeps the original TermQuery when replaceField(Term) returned the same Term, so an unchanged
    // sub-tree keeps its identity; prefix, wildcard and regexp queries below follow the same
    // pattern.
    Term t = query.getTerm();
    Term n = replaceField(t, replaceField);
    if (t == n) {
      return query;
    } else {
      return new TermQuery(n);
    }
  }

  public PrefixQuery replaceField(PrefixQuery query, Function<String, String> replaceField) {
    Term t = query.getPrefix();
    Term n = replaceField(t, replaceField);
    if (t == n) {
      return query;
    } else {
      return new PrefixQuery(n);
    }
  }

  public WildcardQuery replaceField(WildcardQuery query, Function<String, String> replaceField) {
    Term t = query.getTerm();
    Term n = replaceField(t, replaceField);
    if (t == n) {
      return query;
    } else {
      return new WildcardQuery(n);
    }
  }

  public RegexpQuery replaceField(RegexpQuery query, Function<String, String> replaceField) {
    // The regexp text travels as the term, so the copy is built from the same expression under the
    // new field.
    Term t = query.getRegexp();
    Term n = replaceField(t, replaceField);
    if (t == n) {
      return query;
    } else {
      return new RegexpQuery(n);
    }
  }

  public BooleanQuery replaceField(BooleanQuery query, Function<String, String> replaceField) {
    // Always returns a new BooleanQuery, even when no clause changes. Clause order, each clause's
    // occur and the minimum-should-match count are carried over. Each sub-query goes back through
    // the dispatcher, so an unsupported clause type throws UnknownObjectException.
    BooleanQuery.Builder builder = new BooleanQuery.Builder();
    builder.setMinimumNumberShouldMatch(query.getMinimumNumberShouldMatch());
    for (BooleanClause c : query.clauses()) {
      builder.add(replaceField(c.getQuery(), replaceField), c.getOccur());
    }
    return builder.build();
  }

  public BoostQuery replaceField(BoostQuery query, Function<String, String> replaceField) {
    // Only the inner query is remapped and the boost value is copied; the original BoostQuery is
    // kept when the inner query comes back as the same instance.
    Query o = query.getQuery();
    Query n = replaceField(o, replaceField);
    if (o == n) {
      return query;
    } else {
      return new BoostQuery(n, query.getBoost());
    }
  }

  public ConstantScoreQuery replaceField(ConstantScoreQuery query, Function<String, String> replaceField) {
    // Same identity rule as BoostQuery: the wrapper is rebuilt only when the wrapped query was
    // replaced.
    Query o = query.getQuery();
    Query n = replaceField(o, replaceField);
    if (o == n) {
      return query;
    } else {
      return new ConstantScoreQuery(n);
    }
  }

  public BoostedQuery replaceField(BoostedQuery query, Function<String, String> replaceField) {
    // Always rebuilt; the ValueSource supplying the boost is reused as it is, so only the wrapped
    // query's fields are remapped.
    return new BoostedQuery(replaceField(query.getQuery(), replaceField), query.getValueSource());
  }

  public BoostingQuery replaceField(BoostingQuery query, Function<String, String> replaceField) {
    // Always rebuilt: both the matching query and the context query are remapped through the
    // dispatcher, and the boost factor is copied.
    return new BoostingQuery(replaceField(query.getMatch(), replaceField),
      replaceField(query.getContext(), replaceField), query.getBoost());
  }

  public TermRangeQuery replaceField(TermRangeQuery query, Function<String, String> replaceField) {
    // Works on the field name directly because TermRangeQuery holds a field plus two bounds rather
    // than one Term; the bounds and both inclusive flags are carried into the copy. As with Term,
    // an identical String instance keeps the original query.
    String fieldName = replaceField.apply(query.getField());
    if (fieldName == query.getField()) {
      return query;
    } else {
      return new TermRangeQuery(fieldName, query.getLowerTerm(), query.getUpperTerm(),
        query.includesLower(), query.includesUpper());
    }
  }

  public FuzzyQuery replaceField(FuzzyQuery query, Function<String, String> replaceField) {
    // Always builds a new FuzzyQuery from the remapped term, copying the edit distance, prefix
    // length and transpositions setting; the max-expansions argument comes from
    // FuzzyQuery.defaultMaxExpansions rather than from the source query.
    return new FuzzyQuery(
      replaceField(query.getTerm(), replaceField),
      query.getMaxEdits(),
      query.getPrefixLength(),
      FuzzyQuery.defaultMaxExpansions,
      query.getTranspositions());
  }

  public PhraseQuery replaceField(PhraseQuery query, Function<String, String> replaceField) {
    // Terms are re-added with their recorded positions, so gaps survive: a phrase with terms at
    // positions 0 and 2 is rebuilt at 0 and 2 under the new field. getPositions and getTerms are
    // parallel arrays indexed by i, and the slop is copied first.
    PhraseQuery.Builder builder = new PhraseQuery.Builder();
    builder.setSlop(query.getSlop());
    int[] pos = query.getPositions();
    Term[] terms = query.getTerms();
    for (int i = 0; i < terms.length; i++) {
      builder.add(replaceField(terms[i], replaceField), pos[i]);
    }

    return builder.build();
  }

  public DisjunctionMaxQuery replaceField(DisjunctionMaxQuery query, Function<String, String> replaceField) {
    // Each disjunct is remapped through the dispatcher into a new list, and the tie-breaker
    // multiplier is carried over.
    List<Query> queries = query.getDisjuncts();
    List<Query> copy = new ArrayList<>(queries.size());
    for (Query q : queries) {
      copy.add(replaceField(q, replaceField));
    }

    return new DisjunctionMaxQuery(copy, query.getTieBreakerMultiplier());
  }

  public MultiPhraseQuery replaceField(MultiPhraseQuery query, Function<String, String> replaceField) {
    // Each position holds an array of alternative terms; every array is remapped as a whole and
    // added at its original position, so positions[i] pairs with termArrays[i].
    MultiPhraseQuery.Builder builder = new MultiPhraseQuery.Builder();
    int[] poses = query.getPositions();
    Term[][] terms = query.getTermArrays();
    for (int i = 0; i < terms.length; i++) {
      Term[] ts = replaceField(terms[i], replaceField);
      builder.add(ts, poses[i]);
    }

    builder.setSlop(query.getSlop());

    return builder.build();
  }

  public SpanNearQuery replaceField(SpanNearQuery query, Function<String, String> replaceField) {
    // If the field name comes back as the same String instance, the whole span tree is returned
    // untouched, clauses included. Otherwise the builder gets the new field and the in-order flag,
    // and each clause is cloned through cloneSpanQuery, which calls back into this method for a
    // nested SpanNearQuery.
    String fieldName = replaceField.apply(query.getField());
    if (fieldName == query.getField()) {
      return query;
    } else {
      SpanNearQuery.Builder builder = new SpanNearQuery.Builder(fieldName, query.isInOrder());
      builder.setSlop(query.getSlop());
      for (SpanQuery clause : query.getClauses()) {
        builder.addClause(cloneSpanQuery(clause, replaceField));
      }
      return builder.build();
    }
  }

  /**
   * Creates clone of query with replaced fields.
   * Sub queries of type ICanReplaceField are responsible by themselves of creating clone with replaced fields
   */
  @Override
  public Query replaceField(Query query, Function<String, String> replaceField) {
    // Dispatch is by concrete type, and the first matching branch wins. Span queries other than
    // SpanNearQuery have no branch here, so they and any other unlisted type are handled only if
    // they implement ICanReplaceField; otherwise UnknownObjectException is raised with the query's
    // class.
    if (query instanceof TermQuery) {
      return replaceField((TermQuery) query, replaceField);
    } else if (query instanceof PrefixQuery) {
      return replaceField((PrefixQuery) query, replaceField);
    } else if (query instanceof BooleanQuery) {
      return replaceField((BooleanQuery) query, replaceField);
    } else if (query instanceof PhraseQuery) {
      return replaceField((PhraseQuery) query, replaceField);
    } else if (query instanceof BoostQuery) {
      return replaceField((BoostQuery) query, replaceField);
    } else if (query instanceof WildcardQuery) {
      return replaceField((WildcardQuery) query, replaceField);
    } else if (query instanceof SpanNearQuery) {
      return replaceField((SpanNearQuery) query, replaceField);
    } else if (query instanceof FuzzyQuery) {
      return replaceField((FuzzyQuery) query, replaceField);
    } else if (query instanceof RegexpQuery) {
      return replaceField((RegexpQuery) query, replaceField);
    } else if (query instanceof SynonymQuery) {
      // SynonymQuery is rebuilt inline from its remapped terms with no identity check, so it is
      // always a new instance.
      Term[] terms = replaceField(((SynonymQuery) query).getTerms(), replaceField);
      return new SynonymQuery(terms);
    } else if (query instanceof TermRangeQuery) {
      return replaceField((TermRangeQuery) query, replaceField);
    } else if (query instanceof BoostingQuery) {
      return replaceField((BoostingQuery) query, replaceField);
    } else if (query instanceof BoostedQuery) {
      return replaceField((BoostedQuery) query, replaceField);
    } else if (query instanceof DisjunctionMaxQuery) {
      return replaceField((DisjunctionMaxQuery) query, replaceField);
    } else if (query instanceof MultiPhraseQuery) {
      return replaceField((MultiPhraseQuery) query, replaceField);
    } else if (query instanceof ConstantScoreQuery) {
      return replaceField((ConstantScoreQuery) query, replaceField);
    } else if (query instanceof ICanReplaceField) {
      // Custom query types make their own copy; the function is passed on unchanged.
      return ((ICanReplaceField) query).replaceField(replaceField);
    }else {
      throw new UnknownObjectException(query.getClass());
    }
  }

  /**
   * Extracts all queries of spans from the composition of queries
   * @param rootQuery source root query
   * @return Rewritted query tree where all span queries has been replaced with corresponds to them queries
   */
  public Query unwrapAllSpanQueries(Query rootQuery) {
    // Only a top-level SpanQuery or BooleanQuery is rewritten. Any other query, including a
    // BoostQuery or ConstantScoreQuery that wraps spans, is returned as it is without looking
    // inside.
    if (rootQuery instanceof SpanQuery) {
      return unwrapSpanQuery((SpanQuery) rootQuery);
    } else if (rootQuery instanceof BooleanQuery) {
      return unwrapAllSpanQueries((BooleanQuery) rootQuery);
    } else {
      return rootQuery;
    }
  }

  /**
   * Extracts all queries of spans from the composition of queries
   * @param query source root query
   * @return Rewritted query tree where all span queries has been replaced with corresponds to them queries
   */
  public BooleanQuery unwrapAllSpanQueries(BooleanQuery query) {
    // Clauses are added to a fresh builder while the loop tracks whether any clause changed by
    // reference. If none did, the builder is dropped and the original instance is returned, so
    // callers can use == to see whether anything was unwrapped.
    BooleanQuery.Builder builder = new BooleanQuery.Builder();
    builder.setMinimumNumberShouldMatch(query.getMinimumNumberShouldMatch());
    boolean rewritten = false;
    for (BooleanClause bc : query.clauses()) {
      Query q = bc.getQuery();
      Query r = unwrapAllSpanQueries(q);
      builder.add(r, bc.getOccur());
      if (q != r) {
        rewritten = true;
      }
    }
    if (rewritten) {
      return builder.build();
    } else {
      return query;
    }
  }

  public Query[] unwrapSpanQueries(SpanQuery... clauses) {
    // Converts each span clause into a same-length array through unwrapSpanQuery, which may hand
    // back the span itself when it has no non-span equivalent.
    Query[] queries = new Query[clauses.length];
    for (int i = 0; i < queries.length; i++) {
      queries[i] = unwrapSpanQuery(clauses[i]);
    }
    return queries;
  }

  public List<? extends Query> unwrapSpanQueries(List<? extends Query> clauses) {
    // Only SpanQuery entries are unwrapped; other entries are copied through. The input list
    // object is returned when no entry changed, so the caller may receive either the input list or
    // a new one.
    List<Query> queries = new ArrayList<>(clauses.size());
    boolean rewritten = false;
    for (Query q: clauses) {
      if (q instanceof SpanQuery) {
        Query r = unwrapSpanQuery((SpanQuery) q);
        rewritten |= (r != q);
        q = r;
      }

      queries.add(q);
    }

    if (rewritten) {
      return queries;
    } else {
      return clauses;
    }
  }

  public Query unwrapSpanQuery(SpanQuery query) {
    // Maps span queries back to ordinary queries and drops positional constraints. A
    // SpanMultiTermQueryWrapper yields its wrapped query, and a SpanTermQuery becomes a TermQuery
    // on the same term.
    if (query instanceof SpanMultiTermQueryWrapper) {
      return ((SpanMultiTermQueryWrapper) query).getWrappedQuery();
    } else if (query instanceof SpanTermQuery) {
      return new TermQuery(((SpanTermQuery) query).getTerm());
    } else if (query instanceof SpanBoostQuery) {
      SpanBoostQuery boost = (SpanBoostQuery) query;
      // The inner span query goes into the BoostQuery as it is, without being unwrapped itself;
      // only the boost is kept.
      return new BoostQuery(boost.getQuery(), boost.getBoost());
    } else if (query instanceof SpanOrQuery) {
      // A SpanOrQuery becomes a BooleanQuery of SHOULD clauses; if no clause changed, control
      // falls through and the span query itself is returned.
      BooleanQuery.Builder builder = new BooleanQuery.Builder();
      boolean rewritten = false;
      for (SpanQuery sq : ((SpanOrQuery) query).getClauses()) {
        Query q = unwrapSpanQuery(sq);
        rewritten |= q != sq;
        builder.add(q, SHOULD);
      }

      if (rewritten) {
        return builder.build();
      }
    } else if (query instanceof SpanNearQuery) {
      // A SpanNearQuery becomes a BooleanQuery with every clause as MUST, so slop and order are
      // lost: SpanNear(a, b) unwraps to +a +b. As with SpanOrQuery, the original span is returned
      // when no clause changed.
      BooleanQuery.Builder builder = new BooleanQuery.Builder();
      boolean rewritten = false;

      for (SpanQuery sq : ((SpanNearQuery) query).getClauses()) {
        Query q = unwrapSpanQuery(sq);
        rewritten |= q != sq;
        builder.add(q, MUST);
      }

      if (rewritten) {
        return builder.build();
      }
    } else if (query instanceof SpanPositionCheckQuery) {
      // Position checks such as range restrictions are dropped, and only the inner match is
      // unwrapped.
      return unwrapSpanQuery(((SpanPositionCheckQuery) query).getMatch());
    }
    // Reached for span types with no mapping, such as SpanNotQuery, and for SpanOr or SpanNear
    // queries whose clauses all came back unchanged.
    return query;
  }

  public SpanTermQuery[] convertToSpanTermQueries(Term... terms) {
    // One SpanTermQuery per term, in the same order; an empty input gives an empty array.
    SpanTermQuery[] queries = new SpanTermQuery[terms.length];
    for (int i = 0; i < terms.length; i++) {
      queries[i] = new SpanTermQuery(terms[i]);
    }
    return queries;
  }

  public SpanTermQuery[] convertToSpanTermQueries(List<Term> terms) {
    SpanTermQuery[] queries = new SpanTermQuery[terms.size()];
    for (int i = 0; i < queries.length; i++) {
      queries[i] = new SpanTermQuery(terms.get(i));
    }
    return queries;
  }

  public SpanQuery[] convertToSpanQueries(Term[][] terms) {
    // Each inner array holds the alternatives for one phrase position and becomes a SpanOrQuery,
    // so [[a, b], [c]] yields [SpanOr(a, b), SpanOr(c)].
    SpanQuery[] queries = new SpanQuery[terms.length];
    for (int i = 0; i < terms.length; i++) {
      SpanOrQuery or = new SpanOrQuery(convertToSpanTermQueries(terms[i]));
      queries[i] = or;
    }
    return queries;
  }

  public int getMaxDistanceBetweenPositions(int[] positions) {
    // Returns the largest gap between consecutive entries, taken in array order: for [0, 1, 3] the
    // gaps are 1 and 2, giving 2. With fewer than two positions, or when no gap is positive, the
    // result falls back to 1, the gap between adjacent words.
    int maxDist = 0;
    for (int i = 1; i < positions.length; i++) {
      int dist = positions[i] - positions[i - 1];
      if (dist > maxDist) {
        maxDist = dist;
      }
    }

    return maxDist > 0 ? maxDist : 1;
  }

  public boolean isBooleanQuery(Query query) {
    // Sees through BoostQuery and ConstantScoreQuery wrappers at any depth, so a boosted
    // constant-score BooleanQuery still counts; any other wrapper gives false.
    if (query instanceof BooleanQuery) {
      return true;
    } else if (query instanceof BoostQuery) {
      return isBooleanQuery(((BoostQuery) query).getQuery());
    } else if (query instanceof ConstantScoreQuery) {
      return isBooleanQuery(((ConstantScoreQuery) query).getQuery());
    }

    return false;
  }

  /**
   * Tryes to convert non Span queries to SpanQuery
   * @param query generic query for try to convert
   * @return not null SpanQuery if success else return null
   */
  @ReturnNull
  public SpanQuery tryConvertToSpanQuery(Query query) {
    // Returns null when the query, or a required part of it, has no span form, so callers must
    // check the result before use.
    if (query instanceof SpanQuery) {
      return (SpanQuery) query;
    } else if (query instanceof TermQuery) {
      return new SpanTermQuery(((TermQuery) query).getTerm());
    } else if (query instanceof MultiTermQuery) {
      return new SpanMultiTermQueryWrapper((MultiTermQuery) query);
    } else if (query instanceof PhraseQuery) {
      PhraseQuery phrase = (PhraseQuery) query;
      // A phrase gap wider than one position needs extra slop in span form. For positions [0, 2]
      // and phrase slop 0, the largest gap 2 gives maxSlop 1, and the in-order SpanNearQuery gets
      // slop 1. Adjacent positions give maxSlop 0 and keep the phrase slop.
      int maxSlop = getMaxDistanceBetweenPositions(phrase.getPositions()) - 1;
      return new SpanNearQuery(convertToSpanTermQueries(phrase.getTerms()), phrase.getSlop() + maxSlop, true);
    } else if (query instanceof MultiPhraseQuery) {
      MultiPhraseQuery phrase = (MultiPhraseQuery) query;
      int maxSlop = getMaxDistanceBetweenPositions(phrase.getPositions()) - 1;
      // Same slop adjustment; each position's alternatives become a SpanOrQuery through
      // convertToSpanQueries.
      return new SpanNearQuery(convertToSpanQueries(phrase.getTermArrays()), phrase.getSlop() + maxSlop, true);
    } else if (query instanceof BoostQuery) {
      BoostQuery bq = (BoostQuery) query;
      SpanQuery sq = tryConvertToSpanQuery(bq.getQuery());
      if (null == sq) {
        return null;
      }
      return new SpanBoostQuery(sq, bq.getBoost());
    } else if (query instanceof ConstantScoreQuery) {
      ConstantScoreQuery bq = (ConstantScoreQuery) query;
      SpanQuery sq = tryConvertToSpanQuery(bq.getQuery());
      // The constant-score wrapper itself is not kept; the converted inner query is returned as it
      // is.
      if (null == sq) {
        return null;
      }
      return sq;
    } else if (query instanceof BooleanQuery) {
      return tryConvertToSpanQuery((BooleanQuery) query);
    } else if (query instanceof SynonymQuery) {
      // Synonyms share one position, so they map to a SpanOrQuery over their terms.
      return new SpanOrQuery(convertToSpanTermQueries(((SynonymQuery) query).getTerms()));
    }

    return null;
  }

  public SpanQuery tryConvertToSpanQuery(BooleanQuery query) {
    // Clauses are sorted into three lists by occur, with FILTER treated like MUST. An
    // unconvertible clause is skipped if it is SHOULD, but any unconvertible MUST, FILTER or
    // MUST_NOT clause makes the whole conversion return null.
    List<BooleanClause> bcs = query.clauses();
    List<SpanQuery> should = new ArrayList<>(bcs.size());
    List<SpanQuery> must = new ArrayList<>(bcs.size());
    List<SpanQuery> mustNot = new ArrayList<>(bcs.size());
    SpanQuery sq;
    for (BooleanClause bc : query.clauses()) {
      BooleanClause.Occur oc = bc.getOccur();
      sq = tryConvertToSpanQuery(bc.getQuery());
      if (null == sq) {
        if (oc == SHOULD) {
          continue;
        }
        return null;
      }

      if (oc == SHOULD) {
        should.add(sq);
      } else if (oc == MUST) {
        must.add(sq);
      } else if (oc == FILTER) {
        must.add(sq);
      } else if (oc == MUST_NOT) {
        mustNot.add(sq);
      }
    }

    // Several MUST_NOT clauses are merged into one unordered SpanNearQuery with unlimited slop
    // that serves as the exclusion; a single one is used directly.
    SpanQuery include = null, exclude = null;
    if (mustNot.size() > 0) {
      if (mustNot.size() == 1) {
        exclude = mustNot.get(0);
      } else {
        exclude = new SpanNearQuery(mustNot.toArray(new SpanQuery[mustNot.size()]), Integer.MAX_VALUE, false);
      }
    }

    // SHOULD clauses become one SpanOrQuery, or the lone clause itself when only one survived
    // conversion.
    if (should.size() > 0) {
      if (should.size() == 1) {
        include = should.get(0);
      } else {
        include = new SpanOrQuery(should.toArray(new SpanQuery[should.size()]));
      }
    }

    // When required clauses exist, the SHOULD group joins them as one more required member, and
    // all of them are combined in an unordered SpanNearQuery with unlimited slop. For +a b c -d
    // this gives SpanNot(SpanNear([a, SpanOr(b, c)]), d).
    if (must.size() > 0) {
      if (include != null) {
        must.add(include);
      }

      if (must.size() == 1) {
        include = must.get(0);
      } else {
        include = new SpanNearQuery(must.toArray(new SpanQuery[must.size()]), Integer.MAX_VALUE, false);
      }
    }

    if (include != null) {
      if (exclude != null) {
        return new SpanNotQuery(include, exclude);
      } else {
        return include;
      }
    }

    // Reached when there is nothing to include: an empty query, a query of only MUST_NOT clauses,
    // or one whose SHOULD clauses all failed to convert.
    return null;
  }

  public int getPatternLen(MultiTermQuery query) {
    // Length of the literal part of a pattern: the whole prefix text for a PrefixQuery, and
    // calcWildcardLen for a WildcardQuery. Any other MultiTermQuery, such as fuzzy or regexp,
    // yields Integer.MAX_VALUE, so it never wins a minimum.
    if (query instanceof PrefixQuery) {
      return ((PrefixQuery) query).getPrefix().text().length();
    } else if (query instanceof WildcardQuery) {
      String text = ((WildcardQuery) query).getTerm().text();
      return calcWildcardLen(text);
    } else {
      return Integer.MAX_VALUE;
    }
  }

  public int getPatternMinLen(Query... queries) {
    // Starts at Integer.MAX_VALUE, which is returned unchanged when no pattern is found. Recurses
    // through SpanOrQuery and SpanNearQuery clauses and inspects span multi-term wrappers; every
    // other type, including SpanBoostQuery and non-span queries, is ignored. A SpanNear over
    // wrappers of prefix 'abc' and wildcard 'a?' gives min(3, 2) = 2.
    int min = Integer.MAX_VALUE;
    for (Query q : queries) {
      if (q instanceof SpanMultiTermQueryWrapper) {
        SpanMultiTermQueryWrapper w = (SpanMultiTermQueryWrapper) q;
        Query p = w.getWrappedQuery();
        if (p instanceof MultiTermQuery) {
          int len = getPatternLen((MultiTermQuery) p);
          if (len < min) {
            min = len;
          }
        }
      } else if (q instanceof SpanOrQuery) {
        int len = getPatternMinLen(((SpanOrQuery) q).getClauses());
        if (len < min) {
          min = len;
        }
      } else if (q instanceof SpanNearQuery) {
        int len = getPatternMinLen(((SpanNearQuery) q).getClauses());
        if (len < min) {
          min = len;
        }
      }
    }

    return min;
  }

  public int calcWildcardLen(String wildcard) {
    // Counts characters other than '*' and '?', then adds one if any '?' occurs, however many
    // there are. For 'ab?c*' the literals a, b and c give 3 and the '?' adds 1, so the result is
    // 4; '*' alone gives 0 and '??' gives 1. Scanning backwards does not affect the result.
    int len = 0;
    boolean question = false;
    for (int i = wildcard.length() - 1; i >= 0; i--) {
      char c = wildcard.charAt(i);
      if (c != '*' && c != '?') {
        len++;
      } else if (c == '?') {
        question = true;
      }
    }

    if (question) {
      len++;
    }
    return len;
  }

  public int[] countPatternsExceptSpanQueries(@Nullable String field, Query query, int[] patternCounts) {
    // Fills the caller's histogram in place and returns the same array. Descends only through
    // BooleanQuery clauses and BoostQuery; span queries are not entered, and a MultiTermQuery is
    // counted through countPattern.
    if (query instanceof BooleanQuery) {
      BooleanQuery bq = (BooleanQuery) query;
      for (BooleanClause bc : bq.clauses()) {
        countPatternsExceptSpanQueries(field, ((Query) bc.getQuery()), patternCounts);
      }
    } else if (query instanceof BoostQuery) {
      countPatternsExceptSpanQueries(field, ((BoostQuery) query).getQuery(), patternCounts);
    } else if (query instanceof MultiTermQuery) {
      countPattern(field, (MultiTermQuery) query, patternCounts);
    }
    return patternCounts;
  }

  public int[] countPatternsInSpanQueries(@Nullable String field, Query query, int[] patternCounts) {
    // Counterpart that counts only inside span queries: boolean and boost wrappers are walked, and
    // each SpanQuery reached goes to the SpanQuery overload, which looks for span multi-term
    // wrappers.
    if (query instanceof BooleanQuery) {
      BooleanQuery bq = (BooleanQuery) query;
      for (BooleanClause bc : bq.clauses()) {
        countPatternsInSpanQueries(field, bc.getQuery(), patternCounts);
      }
    } else if (query instanceof BoostQuery) {
      countPatternsInSpanQueries(field, ((BoostQuery) query).getQuery(), patternCounts);
    } else if (query instanceof SpanQuery) {
      countPatternsInSpanQueries(field, (SpanQuery) query, patternCounts);
    }
    return patternCounts;
  }

  public int countPattern(@Nullable String field, MultiTermQuery query, int[] patternCounts) {
    // A null field counts patterns on every field; otherwise only queries on that field count. The
    // slot is length minus one, so with a five-slot array a prefix 'abc' increments index 2 and
    // returns 3. A length of 0 or one beyond the array is not counted and returns 0, as a field
    // mismatch does.
    if (field == null || Objects.equals(query.getField(), field)) {
      int len = getPatternLen(query);
      if (len > 0 && len <= patternCounts.length) {
        patternCounts[len - 1]++;
        return len;
      }
    }

    return 0;
  }

  public int[] countPatternsInSpanQueries(@Nullable String field, SpanQuery query, int[] patternCounts) {
    // Walks span wrappers down to MultiTermQuery leaves: SpanBoostQuery and position checks pass
    // to their inner query, and SpanOr and SpanNear visit every clause. Other span types, such as
    // SpanNotQuery, are not entered.
    if (query instanceof SpanMultiTermQueryWrapper) {
      Query q = ((SpanMultiTermQueryWrapper) query).getWrappedQuery();
      if (q instanceof MultiTermQuery) {
        countPattern(field, (MultiTermQuery) q, patternCounts);
      }
    } else if (query instanceof SpanBoostQuery) {
      countPatternsInSpanQueries(field, ((SpanBoostQuery) query).getQuery(), patternCounts);
    } else if (query instanceof SpanPositionCheckQuery) {
      countPatternsInSpanQueries(field, ((SpanPositionCheckQuery) query).getMatch(), patternCounts);
    } else if (query instanceof SpanOrQuery) {
      SpanQuery[] clauses = ((SpanOrQuery) query).getClauses();
      for (SpanQuery c : clauses) {
        countPatternsInSpanQueries(field, c, patternCounts);
      }
    } else if (query instanceof SpanNearQuery) {
      SpanQuery[] clauses = ((SpanNearQuery) query).getClauses();
      for (SpanQuery c : clauses) {
        countPatternsInSpanQueries(field, c, patternCounts);
      }
    }

    return patternCounts;
  }

  public SpanTermQuery cloneSpanQuery(SpanTermQuery query, Function<String, String> replaceField) {
    // Always a new SpanTermQuery, even though replaceField(Term) may return the original Term when
    // the field is unchanged.
    return new SpanTermQuery(replaceField(query.getTerm(), replaceField));
  }

  public SpanBoostQuery cloneSpanQuery(SpanBoostQuery query, Function<String, String> replaceField) {
    // The inner span is cloned through the dispatcher and the boost value is copied.
    return new SpanBoostQuery(cloneSpanQuery(query.getQuery(), replaceField), query.getBoost());
  }

  public SpanNotQuery cloneSpanQuery(SpanNotQuery query, Function<String, String> replaceField) {
    // Both the include and exclude sides are cloned, and the SpanNotQuery is rebuilt from the two
    // clones.
    return new SpanNotQuery(cloneSpanQuery(query.getInclude(), replaceField),
      cloneSpanQuery(query.getExclude(), replaceField));
  }

  public SpanOrQuery cloneSpanQuery(SpanOrQuery query, Function<String, String> replaceField) {
    // Each clause is cloned through the dispatcher and written back into the array obtained from
    // getClauses, which then builds the new SpanOrQuery.
    SpanQuery[] queries = query.getClauses();
    for (int i = 0; i < queries.length; i++) {
      queries[i] = cloneSpanQuery(queries[i], replaceField);
    }

    return new SpanOrQuery(queries);
  }

  public SpanPositionRangeQuery cloneSpanQuery(SpanPositionRangeQuery query, Function<String, String> replaceField) {
    // Uses the same String-identity test on the field as replaceField: an identical name keeps the
    // original; otherwise the match is cloned and the start and end positions are copied.
    String fieldName = replaceField.apply(query.getField());
    if (fieldName == query.getField()) {
      return query;
    } else {
      return new SpanPositionRangeQuery(cloneSpanQuery(query.getMatch(), replaceField),
        query.getStart(), query.getEnd());
    }
  }

  public SpanMultiTermQueryWrapper cloneSpanQuery(SpanMultiTermQueryWrapper query, Function<String, String> replaceField) {
    // The wrapped query is remapped through the general dispatcher and cast back to
    // MultiTermQuery; the cast holds for the multi-term types the dispatcher rebuilds with their
    // own type, such as prefix, wildcard, fuzzy, regexp and term-range queries.
    return new SpanMultiTermQueryWrapper((MultiTermQuery) replaceField(query.getWrappedQuery(), replaceField));
  }

  public SpanContainingQuery cloneSpanQuery(SpanContainingQuery query, Function<String, String> replaceField) {
    // The big and little sides are cloned independently.
    return new SpanContainingQuery(cloneSpanQuery(query.getBig(), replaceField),
      cloneSpanQuery(query.getLittle(), replaceField));
  }

  public SpanWithinQuery cloneSpanQuery(SpanWithinQuery query, Function<String, String> replaceField) {
    return new SpanWithinQuery(cloneSpanQuery(query.getBig(), replaceField),
      cloneSpanQuery(query.getLittle(), replaceField));
  }

  public SpanNearQuery cloneSpanQuery(SpanNearQuery query, Function<String, String> replaceField) {
    // Delegates to replaceField(SpanNearQuery), which calls cloneSpanQuery for each clause, so
    // nested near queries are handled by this mutual recursion.
    return replaceField(query, replaceField);
  }

  public SpanQuery cloneSpanQuery(SpanQuery span, Function<String, String> replaceField) {
    // Routes each span to its typed overload; a span type without a branch throws
    // UnknownObjectException carrying its class.
    if (span instanceof SpanTermQuery) {
      return cloneSpanQuery((SpanTermQuery) span, replaceField);
    } else if (span instanceof SpanOrQuery) {
      return cloneSpanQuery((SpanOrQuery) span, replaceField);
    } else if (span instanceof SpanWithinQuery) {
      return cloneSpanQuery((SpanWithinQuery) span, replaceField);
    } else if (span instanceof SpanPositionRangeQuery) {
      return cloneSpanQuery((SpanPositionRangeQuery) span, replaceField);
    } else if (span instanceof SpanMultiTermQueryWrapper) {
      return cloneSpanQuery((SpanMultiTermQueryWrapper) span, replaceField);
    } else if (span instanceof SpanNotQuery) {
      return cloneSpanQuery((SpanNotQuery) span, replaceField);
    } else if (span instanceof SpanBoostQuery) {
      return cloneSpanQuery((SpanBoostQuery) span, replaceField);
    } else if (span instanceof SpanContainingQuery) {
      return cloneSpanQuery((SpanContainingQuery) span, replaceField);
    } else if (span instanceof SpanNearQuery) {
      return cloneSpanQuery((SpanNearQuery) span, replaceField);
    } else {
      throw new UnknownObjectException(span.getClass());
    }
  }

  public float calcMaxScore(SpanQuery span, @Nullable String field, float boost) {
    // Estimates the highest score a span can add by counting each term-level leaf as the current
    // boost. A leaf on a field other than the requested one adds 0, and a null field accepts every
    // field.
    if (span instanceof SpanTermQuery) {
      if (field == null) {
        return boost;
      }

      if (((SpanTermQuery) span).getTerm().field().equals(field)) {
        return boost;
      }

      return 0F;
    } else if (span instanceof SpanOrQuery) {
      return calcMaxScore((SpanOrQuery) span, field, boost);
    } else if (span instanceof SpanWithinQuery) {
      // Within and containing queries take the larger of their two sides rather than the sum.
      float w1 = calcMaxScore(((SpanWithinQuery) span).getBig(), field, boost);
      float w2 = calcMaxScore(((SpanWithinQuery) span).getLittle(), field, boost);
      return Math.max(w1, w2);
    } else if (span instanceof SpanPositionRangeQuery) {
      return calcMaxScore(((SpanPositionRangeQuery) span).getMatch(), field, boost);
    } else if (span instanceof SpanMultiTermQueryWrapper) {
      if (field == null) {
        return boost;
      }
      // The wrapped query goes to the general calcMaxScore(Query, ...) overload, which applies the
      // field check for a MultiTermQuery.
      return calcMaxScore(((SpanMultiTermQueryWrapper) span).getWrappedQuery(), field, boost);
    } else if (span instanceof SpanBoostQuery) {
      SpanBoostQuery sb = (SpanBoostQuery) span;
      // Boosts multiply down the tree: a SpanBoostQuery of 2 under an outer boost of 3 scores its
      // leaves at 6.
      return calcMaxScore(sb.getQuery(), field, sb.getBoost() * boost);
    } else if (span instanceof SpanContainingQuery) {
      float w1 = calcMaxScore(((SpanContainingQuery) span).getBig(), field, boost);
      float w2 = calcMaxScore(((SpanContainingQuery) span).getLittle(), field, boost);
      return Math.max(w1, w2);
    } else if (span instanceof SpanNearQuery) {
      return calcMaxScore((SpanNearQuery) span, field, boost);
    }

    // Span types without a branch here, such as SpanNotQuery, contribute 0.
    return 0F;
  }

  public float calcMaxScore(SpanOrQuery query, @Nullable String field, float boost) {
    // Any one alternative can match, so the maximum over clauses is taken; an empty SpanOrQuery
    // gives 0.
    float wMax = 0F;

    SpanQuery[] queries = query.getClauses();
    for (int i = 0; i < queries.length; i++) {
      float w = calcMaxScore(queries[i], field, boost);
      if (w > wMax) {
        wMax = w;
      }
    }

    return wMax;
  }

  public float calcMaxScore(SpanNearQuery query, @Nullable String field, float boost) {
    // Every clause must match, so the clause scores add up: SpanNear(a, b) at boost 1 gives 2, and
    // a clause on another field adds 0.
    SpanQuery[] clauses = query.getClauses();
    float sum = 0F;
    for (SpanQuery c : clauses) {
      sum += calcMaxScore(c, field, boost);
    }

    return sum;
  }

  public final float calcMaxScore(Query query, @Nullable String field) {
    // Starts the recursion at boost 1 for the given field.
    return calcMaxScore(query, field, 1F);
  }

  public final float calcMaxScore(Query query) {
    // A null field counts leaves on every field.
    return calcMaxScore(query, null, 1F);
  }

  /**
   * Calcs maximum possible score of query
   *
   * @param query query for calcing max possible score
   * @return sum of the scores of max scored subqueries
   */
  public float calcMaxScore(Query query, @Nullable String field, float boost) {
    // Each term-level leaf (term, synonym, multi-term) counts as the current boost, and a phrase
    // counts once per position. A boolean query adds up its required clauses (MUST and FILTER),
    // compares that sum with its best single SHOULD clause, and skips MUST_NOT: for +a^2 +b c^5
    // the required part is 2 + 1 = 3 and the best SHOULD is 5, so the result is 5.
    if (query instanceof BoostQuery) {
      final BoostQuery boostQuery = (BoostQuery) query;
      return calcMaxScore(boostQuery.getQuery(), field, boost * boostQuery.getBoost());
    } else if (query instanceof BooleanQuery) {
      float wRequired = 0;
      float wShould = 0;
      for (BooleanClause clause : (BooleanQuery) query) {
        if (!clause.isProhibited()) {
          float w = calcMaxScore(clause.getQuery(), field, boost);
          if (clause.isRequired()) {
            wRequired += w;
          } else if (w > wShould) {
            wShould = w;
          }
        }
      }

      return Math.max(wRequired, wShould);
    } else if (query instanceof PhraseQuery) {
      final PhraseQuery phraseQuery = (PhraseQuery) query;
      Term[] phraseQueryTerms = phraseQuery.getTerms();
      if (field == null) {
        // A phrase scores its term count times the boost; when a field is given, the first term's
        // field decides for the whole phrase.
        return phraseQueryTerms.length * boost;
      }

      if (getField(phraseQueryTerms).equals(field)) {
        return phraseQueryTerms.length * boost;
      }
    } else if (query instanceof TermQuery) {
      if (field == null) {
        return boost;
      }
      if (((TermQuery) query).getTerm().field().equals(field)) {
        return boost;
      }
    } else if (query instanceof SynonymQuery) {
      if (field == null) {
        return boost;
      }
      if (getField(((SynonymQuery) query).getTerms()).equals(field)) {
        return boost;
      }
    } else if (query instanceof MultiTermQuery) {
      if (field == null) {
        return boost;
      }
      if (((MultiTermQuery) query).getField().equals(field)) {
        return boost;
      }
    } else if (query instanceof SpanQuery) {
      return calcMaxScore((SpanQuery) query, field, boost);
    } else if (query instanceof ConstantScoreQuery) {
      // A ConstantScoreQuery with a null inner query falls through to 0.
      Query q = ((ConstantScoreQuery) query).getQuery();
      if (q != null) {
        return calcMaxScore(q, field, boost);
      }
    } else if (query instanceof DisjunctionMaxQuery) {
      float wMax = 0F;
      // A disjunction-max query scores its best disjunct, as SpanOrQuery does.
      for (Query clause : (DisjunctionMaxQuery) query) {
        float w = calcMaxScore(clause, field, boost);
        if (w > wMax) {
          wMax = w;
        }
      }
      return wMax;
    } else if (query instanceof ToParentBlockJoinQuery) {
      // Join queries are scored from the query on the other side of the join: the child query for
      // ToParentBlockJoinQuery and the parent query for ToChildBlockJoinQuery.
      return calcMaxScore(((ToParentBlockJoinQuery) query).getChildQuery(), field, boost);
    } else if (query instanceof ToChildBlockJoinQuery) {
      return calcMaxScore(((ToChildBlockJoinQuery) query).getParentQuery(), field, boost);
    } else if (query instanceof MultiPhraseQuery) {
      MultiPhraseQuery mpq = (MultiPhraseQuery) query;
      Term[][] termArrays = mpq.getTermArrays();
      if (field == null) {
        // One unit per position, however many alternatives it holds: [[a, b], [c]] at boost 2
        // gives 4.
        return termArrays.length * boost;
      }

      if (getField(termArrays).equals(field)) {
        return termArrays.length * boost;
      }
    } else if (query instanceof CustomScoreQuery) {
      return calcMaxScore(((CustomScoreQuery) query).getSubQuery(), field, boost);
    }

    // Unlisted types, and leaves whose field differs from the requested one, end here with 0.
    return 0F;
  }

  public boolean hasMultiTermQuery(Query query) {
    // True if a MultiTermQuery sits anywhere under the supported wrappers, whatever the clause
    // occur, so a MUST_NOT wildcard also counts. Span trees are searched through SpanNear, SpanOr
    // and SpanBoost down to span multi-term wrappers.
    if (query instanceof MultiTermQuery) {
      return true;
    } else if (query instanceof BooleanQuery) {
      return hasMultiTermQuery((BooleanQuery) query);
    } else if (query instanceof BoostQuery) {
      return hasMultiTermQuery(((BoostQuery) query).getQuery());
    } else if (query instanceof SpanNearQuery) {
      return hasMultiTermQuery((SpanNearQuery) query);
    } else if (query instanceof SpanBoostQuery) {
      return hasMultiTermQuery(((SpanBoostQuery) query).getQuery());
    } else if (query instanceof SpanOrQuery) {
      return hasMultiTermQuery((SpanOrQuery) query);
    } else if (query instanceof SpanMultiTermQueryWrapper) {
      return hasMultiTermQuery(((SpanMultiTermQueryWrapper) query).getWrappedQuery());
    } else if (query instanceof ConstantScoreQuery) {
      return hasMultiTermQuery(((ConstantScoreQuery) query).getQuery());
    } else if (query instanceof DisjunctionMaxQuery) {
      // A disjunction-max query with no multi-term disjunct drops through to the final false.
      for (Query clause : (DisjunctionMaxQuery) query) {
        if (hasMultiTermQuery(clause)) {
          return true;
        }
      }
    } else if (query instanceof CustomScoreQuery) {
      return hasMultiTermQuery(((CustomScoreQuery) query).getSubQuery());
    } else if (query instanceof ToParentBlockJoinQuery) {
      return hasMultiTermQuery(((ToParentBlockJoinQuery) query).getChildQuery());
    } else if (query instanceof ToChildBlockJoinQuery) {
      return hasMultiTermQuery(((ToChildBlockJoinQuery) query).getParentQuery());
    }
    return false;
  }

  public boolean hasMultiTermQuery(BooleanQuery query) {
    // Stops at the first clause that contains a multi-term query.
    for (BooleanClause c : query.clauses()) {
      if (hasMultiTermQuery(c.getQuery())) {
        return true;
      }
    }

    return false;
  }

  public boolean hasMultiTermQuery(SpanNearQuery query) {
    for (SpanQuery c : query.getClauses()) {
      if (hasMultiTermQuery(c)) {
        return true;
      }
    }

    return false;
  }

  public boolean hasMultiTermQuery(SpanOrQuery query) {
    for (SpanQuery c : query.getClauses()) {
      if (hasMultiTermQuery(c)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Counts all MUST_NOT from first level of query.
   *
   * @param query query for checking
   * @return -2 if not BooleanQuery, -1 if at least one not MUST_NOT and counts of MUST_NOT otherwise
   */
  public int countAllMustNot(Query query) {
    // The -2 sentinel lets callers tell a non-boolean query apart from a boolean query with mixed
    // clauses.
    if (!(query instanceof BooleanQuery)) {
      return -2;
    }
    return countAllMustNot((BooleanQuery) query);
  }

  /**
   * Counts all MUST_NOT from first level of query.
   *
   * @param query query for checking
   * @return -1 if at least one not MUST_NOT and counts of MUST_NOT otherwise
   */
  public int countAllMustNot(BooleanQuery query) {
    // Stops at the first clause that is not MUST_NOT. -a -b returns 2, and an empty query returns
    // 0, whereas isAllMustNotClauses returns false for empty input.
    int count = 0;
    for (BooleanClause bc : query) {
      if (bc.getOccur() != MUST_NOT) {
        return -1;
      }
      count++;
    }

    return count;
  }

  public Query adjustIfAllMustNot(Query query) {
    // Non-boolean queries pass through unchanged.
    if (query instanceof BooleanQuery) {
      return adjustIfAllMustNot((BooleanQuery) query);
    }

    return query;
  }

  /*
  adds a MatchAllDocsQuery MUST clause when every clause of the query is MUST_NOT
   */
  public BooleanQuery adjustIfAllMustNot(BooleanQuery query) {
    // The original is returned when any clause is not MUST_NOT or the query has no clauses.
    // Otherwise a new query is needed because a BooleanQuery of only prohibited clauses matches no
    // documents in Lucene; with the match-all clause placed first, -a -b becomes +*:* -a -b.
    List<BooleanClause> clauses = query.clauses();
    for (BooleanClause bc : clauses) {
      if (bc.getOccur() != MUST_NOT) {
        return query;
      }
    }

    if (clauses.isEmpty()) {
      return query;
    }

    BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
    queryBuilder.add(new MatchAllDocsQuery(), MUST);
    for (BooleanClause bc : clauses) {
      queryBuilder.add(bc.getQuery(), bc.getOccur());
    }

    return queryBuilder.build();
  }

  public final String getField(Term[][] terms) {
    // Field of the first term at the first position, used to judge the whole multi-phrase; an
    // empty outer array or empty first position yields the empty string rather than an exception.
    if (terms.length == 0) {
      return "";
    }
    if (terms[0].length == 0) {
      return "";
    }
    return terms[0][0].field();
  }

  public final String getField(Term[] terms) {
    // Only the first term is looked at, and the fields of the remaining terms are not checked.
    if (terms.length == 0) {
      return "";
    }
    return terms[0].field();
  }

  public final String getField(List<Term> terms) {
    // List form of the same rule; an empty list yields the empty string.
    if (terms.size() == 0) {
      return "";
    }
    return terms.get(0).field();
  }
}
