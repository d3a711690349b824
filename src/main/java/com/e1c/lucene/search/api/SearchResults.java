/*
 * Mutable holder for one search's outcome: the query, skip and take paging, Lucene TopDocs, last
 * hit, timing, an optional terms counter and a closeable enumeration of result items.
 */
package com.e1c.lucene.search.api;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.core.collection.En;
import com.e1c.lucene.search.rewriters.IQueryTermsCounter;
import com.e1c.meta.Dto;
import com.e1c.meta.Nullable;

import java.io.Closeable;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

@Dto
public class SearchResults implements Closeable
{
    public Query query = null;
    public int nSkip = 0;
    public int nTake = 0;
    public TopDocs topDocs = null;
    public ScoreDoc lastHit = null;
    public int numDocs;
    public boolean timeExceeded = false;
    public long durationMillis = 0;
    @Nullable public IQueryTermsCounter termsCounter = null;

    public CloseableEnumeration<ResultItem> items = En.empty();

    @Override
    public void close()
    {
        // Closing releases the item enumeration, and a null items field is tolerated; the default
        // empty enumeration is closed too.
        if (items != null)
            items.close();
    }
}
