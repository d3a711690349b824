/*
 * Records visited pages of a paged result, each with its skip, take and last ScoreDoc. Adding a
 * page first drops trailing pages that end after the new page's skip, so each page ends no later
 * than the next one starts. findLastPage uses this order to find the nearest page ending at or
 * before a requested skip. All list access is synchronized on the instance, and reads hand out
 * clones.
 */
package com.e1c.lucene.search;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.NullEnumerationProps;
import com.e1c.meta.Threadsafe;

import java.util.Collections;
import java.util.Enumeration;

import org.apache.lucene.search.ScoreDoc;

@Threadsafe
public class VisitedPages implements Enumerable<VisitedPage> {

    protected ILineList<VisitedPage> pages = new LineList<>();

    public void addNextPage(int skip, int take, ScoreDoc lastDoc) {
        synchronized (this) {
            if (pages.size() == 0)
            {
                doAddNextPage(skip, take, lastDoc);
                return;
            }

            while (pages.size() > 0)
            {
                VisitedPage p = pages.last();
                // With pages [0,10) and [10,20), addNextPage(15, 5) removes [10,20) because it
                // ends at 20 > 15, then appends after [0,10).
                if (p.skip + p.take <= skip )
                {
                    doAddNextPage(skip, take, lastDoc);
                    return;
                }
                pages.shrinkTo(pages.size() - 1);
            }
            // This is reached only when every page was removed, so doAddNextPage sees an empty
            // list.
            doAddNextPage(skip, take, lastDoc);
        }
    }

    public VisitedPage findLastPage(int skip) {
        synchronized (this) {
            if (pages.size() == 0)
                return null;

            // бинарный поиск ближайшей страницы, затем просмотр назад
            // до страницы, которая заканчивается не позже skip
            VisitedPage p = new VisitedPage(skip, 0, null);
            // The comparator sets each page's end (skip + take) against the probe's skip; a miss
            // returns -(insertion point) - 1, turned into the insertion point below.
            int i = Collections.binarySearch(pages, p, (o1, o2) ->
            {
                return Integer.compare(o1.skip + o1.take, o2.skip);
            });

            if (i < 0)
                i = -i - 1;

            if (i >= pages.size())
                i = pages.size() - 1;

            // With pages ending at 10 and 20 and skip 15, the search lands on index 1, whose end
            // 20 exceeds 15, so the scan steps back to the page ending at 10.
            for (;i >= 0; i--) {
                VisitedPage f = pages.get(i);
                if ((f.skip + f.take) <= skip)
                    return f.clone();
            }
            return null;
        }
    }

    protected void doAddNextPage(int skip, int take, ScoreDoc lastDoc)
    {
        if (pages.size() == 0 && skip > 0)
        {
            take += skip;
            skip = 0;
        }

        VisitedPage p = new VisitedPage(skip, take,
                new ScoreDoc(lastDoc.doc, lastDoc.score, lastDoc.shardIndex));
        pages.add(p);
    }

    public int size()
    {
        synchronized (this)
        {
            return pages.size();
        }
    }

    @Override
    public Enumeration<VisitedPage> getEnumeration() {
        VisitedPages pThis = this;
        class PageEnumeration extends NullEnumerationProps<VisitedPage>
                                implements Enumeration<VisitedPage>, IKnownSize
        {
            int i = 0;

            @Override
            public boolean hasMoreElements() {
                synchronized (pThis)
                {
                    return i < pages.size();
                }
            }

            @Override
            public VisitedPage nextElement() {
                VisitedPage p = null;
                synchronized (pThis) {
                    // Past the end, nextElement returns null and still advances the index.
                    if (i < pages.size())
                        p = pages.get(i).clone();
                }
                i++;
                return p;
            }

            public int knownSize() {
                synchronized (pThis) {
                    return pages.size();
                }
            }

            public long knownSizeLong() {
                synchronized (pThis) {
                    return pages.size();
                }
            }

            public IKnownSize asKnownSize() {
                return this;
            }
        }
        return new PageEnumeration();
    }
}
