/*
 * Computes the most frequent terms of one field across a set of FTS indexes. getHighFreqTerms
 * collects the searchers of every index and merges them into a SearchMultiReader. It then ranks
 * terms by document frequency with Lucene's HighFreqTerms and converts each TermStats into an
 * FtsTermStats. The result also lists the state of each index, sorted by available document count
 * with the largest first.
 */
package com.e1c.lucene.search.stats;

import com.e1c.base.ISharedRef;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Close;
import com.e1c.core.collection.LineList;
import com.e1c.fts.api.core.CalcStateFlags;
import com.e1c.fts.api.core.IFtsIndex;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.model.FtsIndexNumDocs;
import com.e1c.fts.api.model.FtsTermStats;
import com.e1c.fts.api.search.IFtsTermStatistics;
import com.e1c.fts.api.search.internal.IFtsSearcherProvider;
import com.e1c.lucene.search.SearchMultiReader;

import java.util.Arrays;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.misc.HighFreqTerms;
import org.apache.lucene.misc.TermStats;
import org.apache.lucene.search.IndexSearcher;

/**
 * The class is aimed to calculate FTS-statistics not related to the execution of search query.
 * The instance of a class should be used for a fixed set of indexes.
 */
public class FtsTermStatistics implements IFtsTermStatistics {

    @Override
    public FtsHighFreqTerms getHighFreqTerms(
            int numTerms,
            String field,
            String dbName,
            IReadList<IFtsIndex> indices) {

        // An empty index list returns a fresh result object at once, without opening any
        // searchers, so its fields keep their defaults.
        if (indices.knownSize() == 0) {
            return new FtsHighFreqTerms();
        }

        // The collected searchers are passed to getHighFreqTermsBySearchers, which closes them if
        // the multi-reader cannot be created.
        LineList<ISharedRef<IndexSearcher>> searchers = selectSearchers(indices);
        TermStats[] stats = getHighFreqTermsBySearchers(numTerms, field, searchers);

        FtsTermStats[] terms = new FtsTermStats[stats.length];

        for (int i = 0; i < stats.length; i++) {
            terms[i] = newFtsTermStats(stats[i]);
        }

        FtsHighFreqTerms result = new FtsHighFreqTerms();
        result.dbName = dbName;
        result.terms = terms;
        result.field = field;
        // Holds one state entry per index, obtained with CalcStateFlags.None, in input order until
        // the sort below.
        result.indices = new FtsIndexNumDocs[indices.knownSize()];

        for (int i = 0; i < result.indices.length; i++) {
            result.indices[i] = indices.get(i).getIndexState(CalcStateFlags.None);
        }

        // The comparator puts y before x, so the order is descending: indexes with 500, 2000 and
        // 900 available docs come out as 2000, 900, 500.
        Arrays.sort(result.indices, (x, y) -> Long.compare(y.numAvailableDocs, x.numAvailableDocs));

        return result;
    }


    protected LineList<ISharedRef<IndexSearcher>> selectSearchers(IReadList<IFtsIndex> indices) {
        // The capacity is only a starting size, since one index can contribute several searchers.
        LineList<ISharedRef<IndexSearcher>> list = new LineList<>(indices.knownSize());

        try {
            for (int i = 0; i < indices.knownSize(); i++) {
                IFtsIndex index = indices.get(i);
                // Each index must also implement IFtsSearcherProvider; otherwise the cast throws
                // ClassCastException, which the catch below handles.
                ISharedRef<IndexSearcher>[] searchers = ((IFtsSearcherProvider)index).getSearchers();

                for (ISharedRef<IndexSearcher> searcher : searchers) {
                    list.add(searcher);
                }
            }

            return list;
        }
        catch (Throwable e) {
            // On any failure, the searchers collected so far are closed before the exception is
            // rethrown, so a partial selection does not stay open.
            Close.closeOthers(e, list);
            throw e;
        }
    }

    protected FtsTermStats newFtsTermStats(TermStats s) {
        // Term bytes are decoded as UTF-8, while docFreq and totalTermFreq are copied unchanged.
        return new FtsTermStats(s.termtext.utf8ToString(), s.docFreq, s.totalTermFreq);
    }

    protected TermStats[] getHighFreqTermsBySearchers(
                             int numTerms,
                             String field,
                             IReadList<ISharedRef<IndexSearcher>> searchers) {

        SearchMultiReader multiReader;

        try {
            multiReader = new SearchMultiReader(searchers);
        }
        catch (Exception ex) {
            // If the multi-reader cannot be created, every passed searcher is closed and the
            // exception is rethrown as unchecked.
            Close.closeOthers(ex, searchers.getEnumeration());
            throw UncheckedError.wrapError(ex);
        }

        // The multi-reader is closed whether or not the term lookup succeeds.
        try {
            return getHighFreqTerms(multiReader.getIndexReader(), numTerms, field);
        }
        finally {
            multiReader.close();
        }
    }

    protected TermStats[] getHighFreqTerms(IndexReader reader, int numTerms, String field) {
        // DocFreqComparator ranks terms by the number of documents that contain them, so at most
        // numTerms top entries come back.
        HighFreqTerms.DocFreqComparator cmp = new HighFreqTerms.DocFreqComparator();

        try {
            return HighFreqTerms.getHighFreqTerms(reader, numTerms, field, cmp);
        }
        catch (Exception e) {
            // Exceptions from HighFreqTerms are wrapped as unchecked, so the interface method
            // needs no throws clause.
            throw UncheckedError.wrapError(e);
        }
    }
}
