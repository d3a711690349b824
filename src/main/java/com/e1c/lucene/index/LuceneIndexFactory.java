/*
 * Builds and configures the Lucene objects an index needs: directories, readers, writers, writer
 * configs, searchers and searcher managers. Every searcher goes through one shared
 * SearcherFactory, so all of them use the executor given at construction. Writer configs take
 * their analyzer from the analyzer map and share one merge scheduler. Unless a custom logger is
 * passed, they also share one info stream. Both shared objects come from Lazy.of suppliers over
 * createCommonMergeScheduler and createInfoStream. Checked IOExceptions from Lucene are rethrown
 * through UncheckedError.wrapError, so callers of these methods see no checked exceptions.
 */
package com.e1c.lucene.index;

import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Lazy;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.api.IAnalyzerMap;
import com.e1c.lucene.store.RestorableFsDirectory;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Nullable;
import com.e1c.meta.Threadsafe;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.ConcurrentMergeScheduler;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MergePolicy;
import org.apache.lucene.index.MergeScheduler;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.InfoStream;

@Threadsafe
public class LuceneIndexFactory implements ILuceneIndexFactory {
  
  /**
   * Shared by every searcher this factory makes, including the searchers that a SearcherManager
   * built here creates when it refreshes.
   */
  protected final SearcherFactory searcherFactory;
  protected final Supplier<IAnalyzerMap> analyzers;
  /**
   * The supplier may yield null; info streams then fall back to InfoStream.getDefault(), and the
   * merge warmer logs to the "Fts" logger.
   */
  protected final Supplier<Logger> defaultLogger;
  protected Supplier<MergeScheduler> commonMergeScheduler;
  protected Supplier<InfoStream> infoStream;
  
  public LuceneIndexFactory(Supplier<IAnalyzerMap> analyzers) {
    // No executor is given and the logger supplier yields null, so searchers run without an
    // executor and createInfoStream() returns InfoStream.getDefault().
    this(analyzers, null, () -> null);
  }
  
  public LuceneIndexFactory(Supplier<IAnalyzerMap> analyzers, @Nullable ExecutorService executor,
      Supplier<Logger> commonLogger) {
    searcherFactory = new OurSearcherFactory(executor);
    this.analyzers = Objects.requireNonNull(analyzers);
    defaultLogger = commonLogger;
    // Both suppliers wrap overridable methods, so a subclass's scheduler or info stream is what
    // getCommonMergeScheduler and getCommonInfoStream return.
    commonMergeScheduler = Lazy.of(this::createCommonMergeScheduler);
    infoStream = Lazy.of(this::createInfoStream);
  }
  
  @Override
  public SearcherManager createSearcherManager(IndexWriter writer) {
    try {
      return new SearcherManager(writer, searcherFactory);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  @Override
  public SearcherManager createSearcherManager(Directory dir) {
    try {
      return new SearcherManager(dir, searcherFactory);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  @Override
  public IndexSearcher createIndexSearcher(IndexReader reader) {
    try {
      // No previous reader is passed; OurSearcherFactory ignores that argument anyway.
      return searcherFactory.newSearcher(reader, null);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  @Override
  public Directory createDirectory(@Nullable String dirPath) {
    try {
      // A null path gives a heap-only RAMDirectory; any other path is made absolute against the
      // working directory before it is opened on disk.
      if (dirPath == null) {
        return new RAMDirectory();
      }
      return new RestorableFsDirectory(Paths.get(new File(dirPath).getAbsolutePath()));
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  @Override
  public MergeScheduler createCommonMergeScheduler() {
    // The scheduler is bound to the common info stream and then gets the same merge and thread
    // limits as a per-config concurrent scheduler.
    ConcurrentMergeScheduler mergeScheduler = new CommonMergeScheduler(getCommonInfoStream());
    configureConcurrentMergeScheduler(mergeScheduler);
    return mergeScheduler;
  }
  
  @Override
  public IAnalyzerMap getAnalyzers() {
    return analyzers.get();
  }
  
  @Override
  public MergeScheduler getCommonMergeScheduler() {
    return commonMergeScheduler.get();
  }
  
  @Override
  @IsFactory
  public IMergeFactorCalculator createMergeFactorCalculator() {
    return new MergeFactorCalculator();
  }
  
  @Override
  @IsFactory
  public IndexWriterConfig createIndexWriterConfig(AnalyzerFlags indexingPurpose, Logger customLogger) {
    // Every config from this public overload gets the same scheduler instance, so all writers
    // built from such configs share it.
    MergeScheduler mergeScheduler = getCommonMergeScheduler();
    return createIndexWriterConfig(indexingPurpose, mergeScheduler, customLogger);
  }
  
  protected IndexWriterConfig createIndexWriterConfig(AnalyzerFlags indexingPurpose,
      @Nullable MergeScheduler mergeScheduler, @Nullable Logger customLogger) {
    // Records whether the default logger was substituted, because in that case the common info
    // stream is reused instead of wrapping the logger in a new stream.
    boolean useDefaultLogger = false;
    if (customLogger == null) {
      customLogger = defaultLogger.get();
      useDefaultLogger = true;
    }
    Analyzer analyzer = analyzers.get().getDefaultAnalyzer(indexingPurpose);
    IndexWriterConfig indexConfig = new IndexWriterConfig(analyzer);
    /*
     * By default, use the single common info stream for all instances (for better performance and cumulative output to
     * one place). If and custom logger is specified, then create one.
     */
    InfoStream infoStream = useDefaultLogger ? getCommonInfoStream() : createInfoStream(customLogger);
    indexConfig.setInfoStream(infoStream);
    // A writer made from this config commits pending changes when it is closed instead of
    // discarding them.
    indexConfig.setCommitOnClose(true);
    if (mergeScheduler != null) {
      indexConfig.setMergeScheduler(mergeScheduler);
    } else {
      mergeScheduler = indexConfig.getMergeScheduler();
      if (mergeScheduler instanceof ConcurrentMergeScheduler) {
        configureConcurrentMergeScheduler((ConcurrentMergeScheduler)mergeScheduler);
      }
    }
    MergePolicy merger = indexConfig.getMergePolicy();
    // Merge policies of any other type keep their Lucene defaults.
    if (merger instanceof TieredMergePolicy) {
      configureTieredMergePolicy((TieredMergePolicy)merger);
    }
    // customLogger can still be null here when the default logger supplier returns null;
    // OnIndexWarmedToLog then uses the "Fts" logger.
    IndexWriter.IndexReaderWarmer warmer = new SimpleMergedIndexWarmer(new OnIndexWarmedToLog(customLogger));
    indexConfig.setMergedSegmentWarmer(warmer);
    return indexConfig;
  }
  
  @IsFactory
  protected InfoStream createInfoStream() {
    return createInfoStream(this.defaultLogger.get());
  }
  
  @IsFactory
  protected InfoStream createInfoStream(Logger customLogger) {
    if (customLogger == null) {
      customLogger = defaultLogger.get();
    }
    if (customLogger == null) {
      return InfoStream.getDefault();
    }
    return new InfoStreamAsLogger(customLogger);
  }
  
  protected InfoStream getCommonInfoStream() {
    InfoStream stream = infoStream.get();
    // If the supplier yields null, Lucene's default stream is used in its place.
    if (stream == null) {
      return InfoStream.getDefault();
    }
    return stream;
    
  }
  
  protected void configureConcurrentMergeScheduler(ConcurrentMergeScheduler scheduler) {
    // Passing true tells Lucene to assume a spinning disk, which selects its more conservative
    // default counts for merges and threads.
    scheduler.setDefaultMaxMergesAndThreads(true);
  }
  
  protected void configureTieredMergePolicy(TieredMergePolicy policy) {
    // 15 * 1024 MB caps merged segments at 15 GB; MergeFactorCalculator reads this cap back and
    // multiplies it by 1024 * 1024 to get bytes.
    policy.setMaxMergedSegmentMB(15 * 1024);
  }
  
  @Override
  public IndexReader createIndexReader(Directory directory) {
    try {
      return DirectoryReader.open(directory);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  @Override
  public IndexWriter createIndexWriter(Directory directory, IndexWriterConfig cfg) {
    try {
      return new IndexWriter(directory, cfg);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
  
  protected static class OurSearcherFactory extends SearcherFactory {
    
    protected ExecutorService executor;
    
    public OurSearcherFactory(@Nullable ExecutorService executor) {
      this.executor = executor;
    }
    
    @Override
    public IndexSearcher newSearcher(IndexReader reader, IndexReader previousReader) {
      return new IndexSearcher(reader, executor);
    }
  }
  
}
