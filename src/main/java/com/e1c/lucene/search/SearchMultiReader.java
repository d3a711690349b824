/*
 * Joins the readers of several shared searchers into one MultiReader, in list order, so hits from
 * a combined search map back to their source index. getDocNum uses the MultiReader's reader index
 * and base to split a global hit number into an index and a local number, and indexTotals counts
 * hits per index. close releases the searchers and then the combined reader, once.
 */
package com.e1c.lucene.search;

import com.e1c.base.ISharedRef;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Close;
import com.e1c.core.collection.En;
import com.e1c.lucene.search.api.IDocRef;

import java.io.Closeable;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class SearchMultiReader implements Closeable {
    protected final OpenMultiReader reader;
    protected final IReadList<ISharedRef<IndexSearcher>> searchers;
    protected final IndexReader[] readers;
    protected boolean closed = false;

    public SearchMultiReader(IReadList<ISharedRef<IndexSearcher>> searchers)
    {
        this.searchers = Objects.requireNonNull(searchers);
        readers = new IndexReader[searchers.knownSize()];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = searchers.get(i).get().getIndexReader();
        }
        try {
            // OpenMultiReader passes false for closing sub-readers, so closing the combined reader
            // does not close them directly; the searchers still hold them.
            reader = new OpenMultiReader(readers);
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    public MultiReader getIndexReader() {
        return reader;
    }

    /**
     * The counts follow the order of readers: with a first reader of 10 documents, hits 3 and 12
     * give [1, 1].
     */
    public int[] indexTotals(ScoreDoc[] docs) {
        int[] totals = new int[readers.length];
        for (ScoreDoc sd : docs) {
            int i = reader.getReaderIndex(sd.doc);
            totals[i]++;
        }
        return totals;
    }

    public IDocRef getDocRef(MultiReaderDocNum docNum) {
        return new IDocRef() {
            @Override
            public int docNum() {
                return docNum.docNum;
            }

            @Override
            public IndexReader getReader() {
                return readers[docNum.iReader];
            }
        };
    }

    public IDocRef getDocRef(int docHit) {
        MultiReaderDocNum docNum = getDocNum(docHit);
        return getDocRef(docNum);
    }

    public MultiReaderDocNum getDocNum(int docHit) {
        int i = reader.getReaderIndex(docHit);
        // With readers of 10 and 5 documents, hit 12 lies in reader 1 at local number 12 - 10 = 2.
        MultiReaderDocNum doc = new MultiReaderDocNum(i, docHit - reader.getReaderBase(i), docHit);
        return doc;
    }

    public Enumeration<MultiReaderDocNum> getDocNums(IReadList<Integer> docHits) {
        return En.map(docHits.getEnumeration(), (hit) -> getDocNum(hit));
    }

    @Override
    public synchronized void close() {
        if (closed)
            return;
        try {
            // The finally block closes the combined reader even when closing a searcher throws,
            // and it marks the object closed so a later call does nothing.
            Close.closeAll(searchers);
        }
        finally {
            Close.closeOne(reader);
            closed = true;
        }
    }

    /**
     * Makes MultiReader's protected readerIndex and readerBase callable from outside the reader.
     */
    public static class OpenMultiReader extends MultiReader {
        public OpenMultiReader(IndexReader[] readers) throws IOException {
            super(readers, false);
        }

        public final int getReaderIndex(int docID) {
            return super.readerIndex(docID);
        }

        public final int getReaderBase(int readerIndex) {
            return super.readerBase(readerIndex);
        }
    }
}
