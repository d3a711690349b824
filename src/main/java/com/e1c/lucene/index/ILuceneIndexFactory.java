/*
 * Source of the Lucene objects an IndexEngine and a SearchEngine need: directories, readers,
 * writers and their configs, searchers, searcher managers, the shared merge scheduler and the
 * merge factor calculator.
 */
package com.e1c.lucene.index;

import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.api.IAnalyzerMap;
import com.e1c.meta.Nullable;

import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MergeScheduler;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;

public interface ILuceneIndexFactory {

	SearcherManager createSearcherManager(IndexWriter writer);

	SearcherManager createSearcherManager(Directory dir);

	IndexSearcher createIndexSearcher(IndexReader reader);

	/**
	 * @param dirPath null gives an in-memory directory
	 */
	Directory createDirectory(@Nullable String dirPath);

	MergeScheduler createCommonMergeScheduler();

	IAnalyzerMap getAnalyzers();

	/**
	 * The one scheduler shared by the writer configs of this factory.
	 */
	MergeScheduler getCommonMergeScheduler();

	IMergeFactorCalculator createMergeFactorCalculator();

	/**
	 * @param customLogger null means the factory's common logging
	 */
	IndexWriterConfig createIndexWriterConfig(AnalyzerFlags indexingPurpose, @Nullable Logger customLogger);

	IndexReader createIndexReader(Directory directory);

	IndexWriter createIndexWriter(Directory directory, IndexWriterConfig cfg);
}
