/*
 * Builds a Lucene CollectorManager for a given searcher and query, so that callers can plug in
 * their own collector and TopDocs result types.
 */
package com.e1c.lucene.search.collectors;

import com.e1c.lucene.search.engine.SearchEngineQuery;

import org.apache.lucene.search.Collector;
import org.apache.lucene.search.CollectorManager;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

public interface ICollectorManagerFactory<C extends Collector, T extends TopDocs> {
    CollectorManager<C, T>
    createManager(IndexSearcher searcher, SearchEngineQuery q);
}
