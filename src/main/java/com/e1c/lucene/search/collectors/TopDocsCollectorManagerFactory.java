/*
 * Builds a CollectorManager that collects top hits ordered by the Sort from getSort, which by
 * default is score and then document order. createManager derives the hit count from the query's
 * skip plus take and caps it by the index's maxDoc. It also turns the query's after hit into a
 * clamped FieldDoc. Every collector it creates shares these values, and reduce merges their
 * results into one TopFieldDocs. Subclasses change the ordering by overriding getSort.
 */
package com.e1c.lucene.search.collectors;

import com.e1c.lucene.search.engine.SearchEngineQuery;

import java.util.Collection;

import org.apache.lucene.search.CollectorManager;
import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopFieldDocs;

public class TopDocsCollectorManagerFactory extends CollectorTools
implements ICollectorManagerFactory<TopFieldCollector, TopFieldDocs>
{
    protected final boolean trackTotalHits = false;

    public TopDocsCollectorManagerFactory()
    {

    }

    @Override
    public CollectorManager<TopFieldCollector, TopFieldDocs>
    createManager(IndexSearcher searcher, SearchEngineQuery q)
    {
        // Enough hits are collected to cover the skipped ones as well as the page taken; for
        // example, nSkip 20 and nTake 10 gives 30.
        int numHits = q.nSkip + q.nTake;

        Sort sort = rewriteSort(searcher, getSort(searcher, q));
        boolean doDocScores = false;
        boolean doMaxScore = false;
        // The floor of 1 keeps the after clamp at doc 0 rather than -1 when the index is empty.
        final int docsCount = Math.max(1, searcher.getIndexReader().maxDoc());
        final FieldDoc after = getDocAfter(q, sort, docsCount);
        // Never ask for more hits than there are documents; for example, 30 requested in a
        // 12-document index becomes 12.
        final int cappedNumHits = Math.min(numHits, docsCount);

        final CollectorManager<TopFieldCollector, TopFieldDocs> manager =
                new CollectorManager<TopFieldCollector, TopFieldDocs>()
                {
                    @Override
                    public TopFieldCollector newCollector() {
                        // Fields must be filled because the sorted merge in reduce compares hits
                        // by their field values.
                        final boolean fillFields = true;
                        TopFieldCollector collector =
                                TopFieldCollector.create(sort, cappedNumHits, after, fillFields, doDocScores, doMaxScore, false);
                        return collector;
                    }

                    @Override
                    public TopFieldDocs reduce(Collection<TopFieldCollector> collectors) {
                        final TopFieldDocs[] topDocs = new TopFieldDocs[collectors.size()];
                        int i = 0;
                        for (final TopFieldCollector collector : collectors) {
                            topDocs[i++] = collector.topDocs();
                        }
                        // Merges from offset 0 up to the capped count; the true flag sets each
                        // hit's shard index to its collector's position in the iteration.
                        return TopDocs.merge(sort, 0, cappedNumHits, topDocs, true);
                    }
                };

        return manager;
    }

    protected Sort getSort(IndexSearcher searcher, SearchEngineQuery q)
    {
        return new Sort(SortField.FIELD_SCORE, SortField.FIELD_DOC);
    }
}
