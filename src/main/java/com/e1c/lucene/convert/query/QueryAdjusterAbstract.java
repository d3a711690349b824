/*
 * Rewrites a parsed Lucene query tree so that each leaf is aimed at the typed field or fields that
 * actually hold the data. Values are converted from query text into the type the index stores.
 * adjustQuery dispatches on the query class, and it recurses through boolean, constant-score and
 * boost wrappers. Each leaf kind looks up a list of (typed field name, converters) pairs by its
 * field name and hands the leaf to buildQuery with a matching protected overload. buildQuery runs
 * that overload once per pair and merges the results. Returning the very same instance whenever
 * nothing changed lets every level above keep its original object.
 */
package com.e1c.lucene.convert.query;

import com.e1c.base.IKeyValue;
import com.e1c.base.RangeType;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.IllegalFormatException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.collection.En;
import com.e1c.core.text.Str;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.exception.FtsParseException;
import com.e1c.lucene.convert.api.FieldConverters;
import com.e1c.lucene.convert.api.IConvertersFinder;
import com.e1c.lucene.document.BytesRefTools;
import com.e1c.lucene.document.PointTools;
import com.e1c.lucene.query.QueryFactory;
import com.e1c.lucene.query.QueryTools;
import com.e1c.lucene.query.api.ILogicQueryFactory;
import com.e1c.lucene.query.filters.BigDecimalExactQuery;
import com.e1c.lucene.query.filters.BigDecimalRangeQuery;
import com.e1c.lucene.query.filters.BigIntegerExactQuery;
import com.e1c.lucene.query.filters.BigIntegerRangeQuery;
import com.e1c.lucene.query.filters.DateExactQuery;
import com.e1c.lucene.query.filters.DateRangeQuery;
import com.e1c.lucene.query.filters.DateTimeExactQuery;
import com.e1c.lucene.query.filters.DateTimeRangeQuery;
import com.e1c.lucene.query.filters.DoubleExactQuery;
import com.e1c.lucene.query.filters.DoubleRangeQuery;
import com.e1c.lucene.query.filters.FloatExactQuery;
import com.e1c.lucene.query.filters.FloatRangeQuery;
import com.e1c.lucene.query.filters.IntExactQuery;
import com.e1c.lucene.query.filters.IntRangeQuery;
import com.e1c.lucene.query.filters.LongExactQuery;
import com.e1c.lucene.query.filters.LongRangeQuery;
import com.e1c.lucene.query.filters.TypedRangeQuery;
import com.e1c.meta.Fast;
import com.e1c.meta.PassNull;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.apache.lucene.document.BinaryPoint;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.util.BytesRef;

/**
 * Base for query adjusters.
 * @see com.e1c.lucene.query.api.IQueryAdjuster
 */
public abstract class QueryAdjusterAbstract implements com.e1c.lucene.query.api.IQueryAdjuster {

    /**
     * Maps a field name from the query to the typed field names and converter pairs to try. Every
     * public adjust method goes through it.
     */
    protected final IConvertersFinder findConverters;
    /**
     * Builds the typed range queries and the SHOULD combination used when one field maps to
     * several typed fields.
     */
    protected final ILogicQueryFactory queryFactory;
    /**
     * Rewrites the field inside span and typed range queries while keeping the rest of their
     * structure.
     */
    protected final QueryTools queryTools = new QueryTools();
    
    /**
     * Create a new instance of QueryAdjusterAbstract.
     * 
     * @param findConverters finder converters by field name
     */
    @Fast
    public QueryAdjusterAbstract(IConvertersFinder findConverters) {
        // A missing finder fails here at construction, not later on the first query.
        this.findConverters = Objects.requireNonNull(findConverters);
        this.queryFactory = QueryFactory.ofLogicQueryFactory();
    }
    
    /**
     * Each branch returns the source instance when its subtree did not change. Callers compare
     * results by identity to decide whether anything was rewritten.
     */
    @Override
    public Query adjustQuery(Query query) {
        if (query instanceof BooleanQuery) {
            return adjustBoolQuery((BooleanQuery)query);
        }
    
        if (query instanceof TermRangeQuery) {
            return adjustRangeQuery((TermRangeQuery)query);
        }
        
        if (query instanceof TermQuery) {
            return adjustTermQuery((TermQuery)query);
        }
        
        if (query instanceof PhraseQuery) {
            return adjustPhraseQuery((PhraseQuery)query);
        }
        
        // This test comes before the PointRangeQuery test, so a query that passes both gets the
        // typed overload.
        if (query instanceof TypedRangeQuery) {
            return adjustPointRangeQuery((TypedRangeQuery)query);
        }
        
        if (query instanceof PointRangeQuery) {
            return adjustPointRangeQuery((PointRangeQuery)query);
        }
        
        if (query instanceof WildcardQuery) {
            return adjustWildcardQuery((WildcardQuery)query);
        }
        
        if (query instanceof PrefixQuery) {
            return adjustPrefixQuery((PrefixQuery)query);
        }
 
        if (query instanceof SpanNearQuery) {
            return adjustSpanNearQuery((SpanNearQuery)query);
        }
        
        // The wrapper is rebuilt only if the inner query came back as a different object.
        // Otherwise the original wrapper is returned untouched.
        if (query instanceof ConstantScoreQuery) {
            ConstantScoreQuery qu = (ConstantScoreQuery)query;
            Query result = adjustQuery(qu.getQuery());
            return qu.getQuery() == result ? query : new ConstantScoreQuery(result); 
        }

        if (query instanceof BoostQuery) {
            BoostQuery qu = (BoostQuery)query;
            Query result = adjustQuery(qu.getQuery());
            return qu.getQuery() == result ? query : new BoostQuery(result, qu.getBoost());
        }

        // Query kinds not listed above, such as MatchAllDocsQuery, pass through unchanged.
        return query;
    }

    /**
     * Adjust boolean query.
     * 
     * @param query source query
     * @return result query
     */
    public Query adjustBoolQuery(BooleanQuery query) {
        BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
        List<BooleanClause> clauses = query.clauses();
        // Counts changed clauses plus the inserted match-all clause. Zero means the source query
        // can be returned as it is.
        int nAdjusted = 0;
        
        // a query of only MUST_NOT clauses matches nothing, so all documents are added first
        if (clauses.isEmpty() || isAllMustNot(clauses)) {
            // Counting the inserted clause forces a rebuild. An empty boolean query therefore
            // becomes a query with a single MUST match-all clause, which matches every document.
            ++nAdjusted;
            queryBuilder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        }
        
        // Clauses are re-added in their original order with their original occur flags. Only the
        // inner query may be replaced.
        for (BooleanClause bc : clauses) {
            BooleanClause clause = adjustBooleanClause(bc);
            if (clause != bc) {
                ++nAdjusted;
            }
            queryBuilder.add(clause);
        }
        
        // The builder is discarded, which keeps the source identity for the identity checks made
        // by callers.
        if (nAdjusted == 0) {
            return query;
        }
        
        return queryBuilder.build();
    }
    
    /**
     * Adjust term clause.
     * 
     * @param clause source boolean clause
     * @return new boolean clause
     */
    protected BooleanClause adjustBooleanClause(BooleanClause clause) {
        // Recurses through adjustQuery. A new clause is created only when the inner query changed,
        // and it keeps the occur flag.
        Query query = adjustQuery(clause.getQuery());
        if (query == clause.getQuery()) {
            return clause;
        }
        
        return new BooleanClause(query, clause.getOccur());
    }
    
    /**
     * Adjust point range query.
     * 
     * @param query source PointRangeQuery
     * @return result query (may be same as source)
     */
    public Query adjustPointRangeQuery(PointRangeQuery query) {
        // The method reference resolves to the three-argument PointRangeQuery overload, which only
        // handles byte-array index types.
        return buildQuery(query, findConverters.findConverters(query.getField()), this::adjustPointRangeQuery);
    }

    /**
     * Adjust exact query.
     * 
     * @param query source logic exact query
     * @return result query (may be same as source) 
     */
    public Query adjustTermQuery(TermQuery query) {
        String fieldName = query.getTerm().field();
        return buildQuery(query, findConverters.findConverters(fieldName), this::adjustTermQuery);
    }
    
    /**
     * Adjust typed range query.
     * 
     * @param query source logic TypedRangeQuery
     * @return result query (may be same as source) 
     */
    public Query adjustPointRangeQuery(TypedRangeQuery query) {
        String fieldName = query.getField();
        // The range is rebuilt per typed field by the three-argument TypedRangeQuery overload
        // below.
        Query newQuery = buildQuery(query, findConverters.findConverters(fieldName), this::adjustPointRangeQuery);
        return newQuery;
    }
    
    /**
     * Adjust term range query.
     * 
     * @param query source range query on a string field
     * @return result query (may be same as source)
     */
    public Query adjustRangeQuery(TermRangeQuery query) {
        String fieldName = query.getField();
        return buildQuery(query, findConverters.findConverters(fieldName), this::adjustRangeQuery);
    }

    /**
     * adjust wildcard tokens, but need replace to field name.
     * 
     * @param query source wildcard query
     * @return result query (may be same as source) 
     */
    public Query adjustWildcardQuery(WildcardQuery query) {
        String fieldName = query.getTerm().field();
        // Wildcard text is never converted; only the field is switched. Any index type other than
        // String is rejected with a parse exception.
        return buildQuery(query, findConverters.findConverters(fieldName), (qu, typedField, conv) -> {
            Class<?> luceneType = conv.originalToLucene.getTargetType();
            if (luceneType != String.class) {
                throw new FtsParseException("Unsupported term type: " + luceneType, null);
            }
            // The pattern text is copied as it is, for example "ab*c" on the source field becomes
            // "ab*c" on the typed field.
            Term newTerm = new Term(typedField, qu.getTerm().text());
            return new WildcardQuery(newTerm);
        });
    }

    /**
     * Adjust prefix query.
     * 
     * @param query source query
     * @return result query (may be same as source) 
     */
    public Query adjustPrefixQuery(PrefixQuery query) {
        String fieldName = query.getPrefix().field();
        Query newQuery = buildQuery(query, findConverters.findConverters(fieldName), this::adjustPrefixQuery);
        return newQuery;
    }
    
    /**
     * Adjust span near queries.
     * 
     * @param query source span near query
     * @return result query (may be same as source)
     */
    public Query adjustSpanNearQuery(SpanNearQuery query) {
        String fieldName = query.getField();
        Query newQuery = buildQuery(query, findConverters.findConverters(fieldName), this::adjustSpanNearQuery);
        return newQuery;
    }
    
    /**
     * Adjust span near query.
     * 
     * @param query source query
     * @return result query (may be same as source)
     */
    protected Query adjustSpanNearQuery(SpanNearQuery query, String typedField, FieldConverters conv) {
        // The span query is rewritten only when the typed field differs. The replace function maps
        // every field name inside it to typedField.
        if (!typedField.equals(query.getField())) {
            return queryTools.replaceField(query, replaceField(typedField));
        }
        
        return query;
    }    

    /**
     * Adjust phrase query.
     * 
     * @param query source phrase query
     * @return result query (may be same as source)
     */
    public Query adjustPhraseQuery(PhraseQuery query) {
        Term[] terms = query.getTerms(); 
        // Without terms there is no field name to look up, so the empty phrase is returned
        // unchanged.
        if (terms.length == 0) {
            return query;
        }
        
        String fieldName = terms[0].field();
        return buildQuery(query, findConverters.findConverters(fieldName), (qu, typedFieldName, conv) -> {
            // adjust special case: UUID field value parsed as many phrases, but must be one term
            Class<?> origType = conv.textToOriginal.getTargetType();
            // This branch is chosen by the original type of the converters, not the index type,
            // and only when the phrase has more than one term.
            if ((origType == UUID.class) && (terms.length > 1)) {
                // combine punctuation removed to one term
                String guid = Str.join("", En.fromArray(terms), t -> t.text()).toString();
                Term guidTerm = new Term(fieldName, guid);
                // The joined term is handled as an exact term query. That step converts it and
                // places it on the typed field, and the slop and positions are dropped.
                return adjustTermQuery(new TermQuery(guidTerm), typedFieldName, conv);
            }
            
            // adjust phrase
            Class<?> luceneType = conv.originalToLucene.getTargetType();
            if (luceneType != String.class) {
                throw new FtsParseException("Unsupported term type: " + luceneType, null);
            }
            PhraseQuery.Builder builder = new PhraseQuery.Builder();
            builder.setSlop(qu.getSlop());
            // The positions array runs parallel to terms, so each converted term keeps the
            // position it had in the source phrase.
            int[] pos = qu.getPositions();
            for (int iTerm = 0; iTerm < terms.length; ++iTerm) {
                Term term = terms[iTerm];
                // Each term runs through both converters. The index-type check above makes sure
                // the result can be stored as a String.
                String newText = convert(term.text(), conv.textToOriginal, conv.originalToLucene);
                builder.add(new Term(typedFieldName, newText), pos[iTerm]);
            }
            return builder.build();
        });
    }
    
    /**
     * Adjust point query.
     * 
     * @param query source query
     * @return result query (may be same as source)
     */
    protected Query adjustPointRangeQuery(TypedRangeQuery query, String typedField, FieldConverters convert) {
        // A typed field equal to the source field means no rewrite is needed, and the same
        // instance goes back to buildQuery.
        if (typedField.equals(query.getField())) {
            return query;
        }
        
        Class<?> targetType = convert.originalToLucene.getTargetType();
        Class<?> rangeType = query.getRangeType();
        // When the range is already typed like the index, only the field name needs changing and
        // the bound values stay.
        if (rangeType == targetType) {
            return queryTools.replaceField(query, replaceField(typedField));
        }
        
        Object[] oldLo = query.getTypedLowerPoint();
        Object[] oldHi = query.getTypedUpperPoint();
        // The new bound arrays get the index type as their component type and hold one element
        // each. The values come through originalToLucene only, because they are already typed and
        // are not text.
        Object[] newLo = (Object[])Array.newInstance(targetType, 1);
        Object[] newHi = (Object[])Array.newInstance(targetType, 1);
        for (int i = 0; i < oldLo.length; ++i) {
            newLo[i] = convert(oldLo[i], convert.originalToLucene);
        }
        for (int i = 0; i < oldHi.length; ++i) {
            newHi[i] = convert(oldHi[i], convert.originalToLucene);
        }
        
        // The rebuilt range always includes both bounds, whatever the source query used.
        Query result = queryFactory.newRangeQuery(typedField, newLo, newHi, RangeType.InclusiveInclusive); 
        // If the factory cannot build a range for these values, the source query is kept.
        if (result == null) {
            return query;
        }
        
        return result;
    }

    /** 
     * Adjust range query.
     * 
     * @param query source range query
     * @param fieldName field name
     * @param converters converters
     * @return result query (may be same as source)
     */
    protected Query adjustRangeQuery(TermRangeQuery query, String fieldName, FieldConverters converters) {
        Class<?> luceneType = converters.originalToLucene.getTargetType();
        // Both the original and the index type are read here. The original type decides the date
        // cases before the index type is consulted at all.
        Class<?> originType = converters.originalToLucene.getOriginType();
        BytesRef lowerTerm = query.getLowerTerm();
        BytesRef upperTerm = query.getUpperTerm();
        // An open-ended range is not converted. Its raw bound bytes and inclusive flags are moved
        // to the typed field.
        if ((null == lowerTerm) || (null == upperTerm)) {
            // Need replace field name only.
            return new TermRangeQuery(fieldName, 
                lowerTerm, upperTerm, 
                query.includesLower(), query.includesUpper()
            );            
        }
        
        // Bounds are decoded from UTF-8 bytes back to the user's text before conversion.
        String lo = BytesRefTools.utf8ToString(lowerTerm); 
        String up = BytesRefTools.utf8ToString(upperTerm); 

        // For Date or DateTime originals only textToOriginal is applied. So a Date-origin field
        // indexed as long still gets a DateRangeQuery, and the long branch below is never reached.
        if (originType == Date.class) {
            Date vLo = convert(lo, converters.textToOriginal);
            Date vUp = convert(up, converters.textToOriginal);
            return DateRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } else if ((originType == DateTime.class) || (originType == IDateTime.class) ){
            IDateTime vLo = convert(lo, converters.textToOriginal);
            IDateTime vUp = convert(up, converters.textToOriginal);
            return DateTimeRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        }
        
        // From here the index type picks the range class, and both bounds pass through both
        // converters. A null converter result passes through as a null bound.
        if ((luceneType == int.class) || (luceneType == Integer.class)) {
            Integer vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            Integer vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return IntRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if ((luceneType == long.class) || (luceneType == Long.class)) {
            Long vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            Long vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return LongRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if ((luceneType == float.class) || (luceneType == Float.class)) {
            Float vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            Float vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return FloatRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if ((luceneType == DateTime.class) || (luceneType == IDateTime.class)) {
            IDateTime vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            IDateTime vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return DateTimeRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if (luceneType == Date.class) {
            Date vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            Date vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return DateRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if ((luceneType == double.class) || (luceneType == Double.class)) {
            Double vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            Double vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return DoubleRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        }
        if (luceneType == BigInteger.class) {
            BigInteger vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            BigInteger vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return BigIntegerRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if (luceneType == BigDecimal.class) {
            BigDecimal vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            BigDecimal vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return BigDecimalRangeQuery.newRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        } 
        if (luceneType == String.class) {
            String vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            String vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            return TermRangeQuery.newStringRange(fieldName, vLo, vUp, query.includesLower(), query.includesUpper());
        }
        // Bounds longer than 16 bytes are rejected. A range query is built only when both
        // converted bounds have the same length.
        if (luceneType == byte[].class) {
            byte[] vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            byte[] vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            if (((vLo != null) && (vLo.length > 16))
                    || ((vUp != null) && (vUp.length > 16))) {
                throw new IllegalFormatException("The length of lower and upper term must be <= 16");
            }
            // Byte arrays of different lengths drop through, skip the BytesRef test and reach the
            // final return, which keeps the source query.
            if (vLo.length == vUp.length) {
                return BinaryPoint.newRangeQuery(fieldName, vLo, vUp);
            }
        }
        // The same 16-byte limit and equal-length rule apply to BytesRef bounds. Here the backing
        // arrays are passed to the binary range.
        if (luceneType == BytesRef.class) {
            BytesRef vLo = convert(lo, converters.textToOriginal, converters.originalToLucene);
            BytesRef vUp = convert(up, converters.textToOriginal, converters.originalToLucene);
            if (((vLo != null) && (vLo.length > 16))
                    || ((vUp != null) && (vUp.length > 16))) {
                throw new IllegalFormatException("The length of lower and upper term must be <= 16");
            }
            if (vLo.length == vUp.length) {
                return BinaryPoint.newRangeQuery(fieldName, vLo.bytes, vUp.bytes);
            }
        }

        // Reached for unmatched index types or unequal binary lengths. The source query keeps its
        // original field name.
        return query;
    }

    /** 
     * Adjust term query.
     * 
     * @param query source term query
     * @param luceneField field name
     * @param converters converters
     * @return result query (may be same as source)
     */
    protected Query adjustTermQuery(TermQuery query, String luceneField, FieldConverters converters) {
        Term term = query.getTerm();
        // The index type chooses the exact-match query class, and the term text goes through
        // textToOriginal and then originalToLucene.
        Class<?> indexType = converters.originalToLucene.getTargetType();
        String text = term.text();
        // there are points
        if ((indexType == int.class) || (indexType == Integer.class)) {
            Integer p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new IntExactQuery(luceneField, p);
        } 
        if ((indexType == long.class) || (indexType == Long.class)) {
            Long p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new LongExactQuery(luceneField, p);
        } 
        if ((indexType == float.class) || (indexType == Float.class)) {
            Float p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new FloatExactQuery(luceneField, p);
        } 
        if ((indexType == double.class) || (indexType == Double.class)) {
            Double p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new DoubleExactQuery(luceneField, p);
        } 
        if (indexType == BigInteger.class) {
            BigInteger p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new BigIntegerExactQuery(luceneField, p);
        } 
        if (indexType == BigDecimal.class) {
            BigDecimal p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new BigDecimalExactQuery(luceneField, p);
        } 
        if ((indexType == DateTime.class) || (indexType == IDateTime.class)) {
            IDateTime p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new DateTimeExactQuery(luceneField, p);
        } 
        if (indexType == Date.class) {
            Date p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return new DateExactQuery(luceneField, p);
        } 
        // A String index type keeps a plain term query, but with converted text on the typed
        // field.
        if (indexType == String.class) {
            String p = convert(text, converters.textToOriginal, converters.originalToLucene);
            return new TermQuery(new Term(luceneField, p));
        } 
        if (indexType == byte[].class) {
            byte[] p = convert(text, converters.textToOriginal, converters.originalToLucene); 
            return BinaryPoint.newExactQuery(luceneField, p);
        }
        
        // Any other index type, for example BytesRef, leaves the source query on its original
        // field.
        return query;
    }

    /** 
     * Adjust prefix query.
     * 
     * @param query source prefix query
     * @param typedFieldName existing or adjusted field name by converters
     * @param conv converters
     * @return adjusted query
     */
    protected Query adjustPrefixQuery(PrefixQuery query, String typedFieldName, FieldConverters conv) {
        // Prefix matching is only possible on string-indexed fields. Other types fail the parse
        // instead of matching nothing.
        Class<?> luceneType = conv.originalToLucene.getTargetType();
        if (luceneType != String.class) {
            throw new FtsParseException("Unsupported term type: " + luceneType, null);
        }
        
        // The prefix text itself is not converted; only the field changes.
        return new PrefixQuery(new Term(typedFieldName, query.getPrefix().text()));
    }
    
    /**
     * Adapt query.
     * 
     * @param query source query
     * @param converters converters found by field name
     * @param adjuster adaptation query by field name
     * @return lucene query
     */
    public <TQuery extends Query> Query buildQuery(TQuery query, List<IKeyValue<String, FieldConverters>> converters, IQueryAdjuster<TQuery> adjuster) {
        // A field with no registered converters is not rewritten, and the source query is
        // returned.
        if ((converters == null) || (converters.size() == 0)) {
            return query;
        }

        List<Query> queries = new ArrayList<>();
        // The identity map holds each distinct result instance once. Equal but separate query
        // objects count as different here.
        IdentityHashMap<Query, Query> queriesMap = new IdentityHashMap<>();  
        for (IKeyValue<String, FieldConverters> kv: converters) {
            // The key is the typed field name and the value its converters. An adjuster may return
            // null to skip a pair.
            Query q = adjuster.adjust(query, kv.getKey(), kv.getValue());
            if (null == q) {
                continue;
            }
            
            queriesMap.put(q, q);
            queries.add(q);
        }
        
        // One surviving result is returned directly, with no boolean wrapper.
        if (queries.size() == 1) {
            return queries.get(0);
        }
        
        // Several pairs that all returned the same instance, often the unchanged source, collapse
        // to that one instance.
        if (queriesMap.size() == 1) {
            return queriesMap.values().iterator().next();
        }      

        // Every adjuster returned null, so the source query stands.
        if (queries.size() == 0) {
            return query;
        }
        
        // Several distinct results are OR-ed, so a document matches if any of its typed fields
        // matches. For example, keys "f_i" and "f_d" would give two exact queries combined as
        // SHOULD.
        return queryFactory.combineShouldQueries(queries);
    }

    /**
     * Convert input value by rules.
     * 
     * @param <TIn> input example
     * @param <TOut> output example
     * @param value input value
     * @param textToOriginal converter from text to original type
     * @param originalToLucene converter from original type to lucene type
     * @return result convert value
     */
    @PassNull
    public <TIn, TOut> TOut convert(TIn value, IDirectConvert<?, ?> textToOriginal, IDirectConvert<?, ?> originalToLucene) {
        // A null value short-circuits and neither converter is called, so a null bound stays null.
        if (value == null) {
            return null;
        }

        // Text goes through textToOriginal, and the result then passes through originalToLucene
        // via a raw cast. If the return type does not match, a ClassCastException appears at the
        // caller's assignment.
        Object orig = ((IDirectConvert)textToOriginal).convert(value);
        return (TOut)((IDirectConvert)originalToLucene).convert(orig);
    }
    
    /**
     * Convert input value by rules.
     * 
     * @param <TIn> input example
     * @param <TOut> output example
     * @param value input value
     * @param textToOriginal converter
     * @return result convert value
     */
    @PassNull
    public <TIn, TOut> TOut convert(TIn value, IDirectConvert<?, ?> textToOriginal) {
        if (value == null) {
            return null;
        }

        // Applies only the first stage. The range code uses it when the original type itself is
        // what the query needs.
        return (TOut)((IDirectConvert)textToOriginal).convert(value);
    }

    /**
     * Check all elements with MustNot Occur.
     * 
     * @param clauses clauses for analize
     * @return true if all clauses has MUST_NOT occur, otherwise false.
     */
    public static boolean isAllMustNot(List<BooleanClause> clauses) {
        // An empty list gives false, which is why adjustBoolQuery tests for emptiness separately.
        if (clauses.isEmpty()) {
            return false;
        }
        
        for (BooleanClause bc: clauses) {
            if (bc.getOccur() != BooleanClause.Occur.MUST_NOT) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Adjust point range query.
     * 
     * @param query source point range query
     * @param typedField field name with real data type
     * @param convert converters
     * @return result query (may be same as source)
     */
    protected Query adjustPointRangeQuery(PointRangeQuery query, String typedField, FieldConverters convert) {
        // Same rule as the typed overload: an unchanged field returns the same instance.
        if (typedField.equals(query.getField())) {
            return query;
        }
        
        Class<?> targetType = convert.originalToLucene.getTargetType();
        // Only a byte-array index type is rebuilt. The packed bounds are split into one array per
        // dimension, using the source's bytes per dimension, then re-packed as a binary range on
        // the typed field.
        if (targetType == byte[].class) {
            byte[][] lo = PointTools.unpack(query.getLowerPoint(), query.getBytesPerDim());
            byte[][] hi = PointTools.unpack(query.getUpperPoint(), query.getBytesPerDim());
            return BinaryPoint.newRangeQuery(typedField, lo, hi);
        }
        
        // Other index types return the source query, still on its original field.
        return query;
    }    
    
    /**
     * Replace field name to typed field name.
     * 
     * @param typedField field name with real data type
     * @return replace function 
     */
    protected final Function<String, String> replaceField(String typedField) {
        // The function yields typedField for every input: a name equal to it is returned as it is,
        // and any other name is replaced by it.
        return fn -> typedField.equals(fn) ? fn : typedField;
    }    
    
    /**
     * Adapt query.
     */
    @FunctionalInterface
    public interface IQueryAdjuster<TQuery extends Query> {
        /**
         * Builds the query for one typed field from the source query and that field's converters.
         * Returning null leaves that field out of buildQuery's result.
         */
        Query adjust(TQuery q, String typedFieldName, FieldConverters converters);
    }
}
