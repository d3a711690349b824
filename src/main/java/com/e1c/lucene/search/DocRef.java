/*
 * Factory methods that wrap a document number and a searcher's reader as an IDocRef.
 */
package com.e1c.lucene.search;

import com.e1c.base.ISharedRef;
import com.e1c.lucene.search.api.IDocRef;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

public class DocRef {
    public static IDocRef getDocRef(ISharedRef<IndexSearcher> searcher, int docNum) {
        return new IDocRef() {
            @Override
            public int docNum() {
                return docNum;
            }

            @Override
            public IndexReader getReader() {
                // The shared reference is dereferenced on every call, so the reader is looked up
                // when asked for, not when the reference is made.
                return searcher.get().getIndexReader();
            }
        };
    }
    public static IDocRef getDocRef(IndexSearcher searcher, int docNum) {
        return new IDocRef() {
            @Override
            public int docNum() {
                return docNum;
            }

            @Override
            public IndexReader getReader() {
                // This variant holds the searcher directly and asks it for its reader on each
                // call.
                return searcher.getIndexReader();
            }
        };
    }
}
