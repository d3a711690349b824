/*
 * Points at one document by its number within a given IndexReader.
 */
package com.e1c.lucene.search.api;

import org.apache.lucene.index.IndexReader;

public interface IDocRef {
    int docNum();

    IndexReader getReader();
}
