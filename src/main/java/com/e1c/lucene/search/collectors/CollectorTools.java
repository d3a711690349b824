/*
 * Static helpers for collector manager factories: turning a query's after hit into a FieldDoc for
 * search-after paging, and rewriting a Sort against a searcher.
 */
package com.e1c.lucene.search.collectors;

import com.e1c.base.exception.UncheckedError;
import com.e1c.lucene.search.engine.SearchEngineQuery;

import java.io.IOException;

import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

public class CollectorTools {
    public static FieldDoc getDocAfter(SearchEngineQuery q, Sort sort) {
        if (q.after == null) return null;

        ScoreDoc sd = q.after;
        // The after hit gives the values that the default score-then-doc sort compares: its score
        // for the score field and its doc for the doc field.
        SortField[] sortFields = sort.getSort();
        Object[] values = new Object[sortFields.length];
        for (int i = 0; i < values.length; ++i)
            values[i] = sortFields[i].getType() == SortField.Type.SCORE ? (Object) sd.score : (Object) sd.doc;
        FieldDoc fd = new FieldDoc(sd.doc, sd.score, values);

        return fd;
    }

    public static FieldDoc getDocAfter(SearchEngineQuery q, Sort sort, int docsCount) {
        FieldDoc fd = getDocAfter(q, sort);
        // Clamps the after doc into the index range; for example, doc 150 with docsCount 100
        // becomes 99.
        if (fd != null && fd.doc >= docsCount) {
            fd.doc = docsCount - 1;
        }

        return fd;
    }

    public static Sort rewriteSort(IndexSearcher searcher, Sort s) {
        try {
            return s.rewrite(searcher);
        } catch (IOException e) {
            // The IOException from rewriting is rethrown unchecked, so callers need no throws
            // clause.
            throw UncheckedError.wrapError(e);
        }
    }

}
