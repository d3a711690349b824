/*
 * Runs a SearchEngineQuery against an IndexSearcher and returns SearchResults; can be given as a
 * lambda.
 */
package com.e1c.lucene.search.api;

import com.e1c.lucene.search.engine.SearchEngineQuery;

import org.apache.lucene.search.IndexSearcher;

@FunctionalInterface
public interface ISearcher {
    SearchResults search(IndexSearcher searcher, SearchEngineQuery query);
}
