/*
 * Manages one Lucene index directory through a lazily created IndexWriter and a lazily created
 * SearcherManager, with a write mode in which the writer exists and a read mode in which it is
 * closed. Each write method takes the read side of rwLock and runs its body through
 * UninterruptedBlock. It then commits, storing two timestamps as live commit data, and refreshes
 * the searcher manager so searches see the change. Mode switches and close take the write side of
 * rwLock, so they wait for writes and searches in progress. They then release registered
 * searchers, the searcher manager and the writer, in that order. Files an FSDirectory still has
 * queued for deletion are either passed to a WarningEvents handler or polled until they are gone.
 */
package com.e1c.lucene.index;

import com.e1c.base.Flags;
import com.e1c.base.ICheckClosed;
import com.e1c.base.ISharedRef;
import com.e1c.base.KeyValue;
import com.e1c.base.concurrent.Async;
import com.e1c.base.concurrent.IReadWriteTryLock;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;
import com.e1c.base.funcs.BooleanSupplier;
import com.e1c.base.funcs.Func1;
import com.e1c.base.io.ICompoundPath;
import com.e1c.core.Close;
import com.e1c.core.Funcs;
import com.e1c.core.Lazy;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.BusyWait;
import com.e1c.core.concurrent.ReadWriteLocker;
import com.e1c.core.concurrent.ThreadSleep;
import com.e1c.core.concurrent.ThreadTools;
import com.e1c.core.concurrent.UninterruptedBlock;
import com.e1c.core.io.Fs;
import com.e1c.core.io.SplitPath;
import com.e1c.fts.api.core.CalcStateFlags;
import com.e1c.fts.api.core.IFtsIndex;
import com.e1c.fts.api.model.FtsIndexNumDocs;
import com.e1c.fts.api.search.internal.IFtsSearcherProvider;
import com.e1c.meta.Experimental;
import com.e1c.meta.MustSync;
import com.e1c.meta.Nullable;
import com.e1c.meta.Stateless;
import com.e1c.meta.Threadsafe;
import com.e1c.meta.UnixMillis;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.ConcurrentMergeScheduler;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MergeScheduler;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.LRUQueryCache;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryCache;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Класс управляет индексом в режиме записи и в режиме чтения.
 * <p>Писатель {@link IndexWriter} создается лениво при первом обращении; переход в режим чтения
 * ({@link #switchToReadMode(int)} / {@link #trySetReadMode()}) закрывает писателя.</p>
 * <p>Вся запись происходит синхронно. Принудительный мержинг ({@link #forceMerge(Async)},
 * {@link #forceMergeDeletes(Async)}) может исполняться асинхронно, в зависимости от параметра {@link Async}.</p>
 * <p>{@link #tryWarmUp(int)} с помощью {@link PercentIndexWarmer} прогревает часть сегментов индекса.</p>
 */
@Threadsafe
public class IndexEngine implements Closeable, ICheckClosed, IFtsIndex, IFtsSearcherProvider {
    /**
     * Callback invoked when the directory still has files queued for deletion. trySetReadMode
     * aborts the switch when the BeforeClose call returns false. The BeforeOpen and AfterClose
     * calls ignore the result.
     */
    public interface WarningEvents {
        /**
         * @param index  {@link IndexEngine}, который вызывает событие и передает себя
         * @param where в какой момент обнаружены файлы, ожидающие удаления
         * @return результат обработки (например tryToDeletePendingFiles)
         */
        boolean onHasPendingDeletions(IndexEngine index, Where where);
    }

    /**
     * Bit flags for calcTotalSize: Silent is bit 1, Sync is bit 2, and SilentSync is 3, both bits
     * together.
     */
    public static class CalcSize extends Flags<CalcSize> {
        /**
         * Молчать (не вызывать исключение) на ошибку получения списка файлов или размера файла
         */
        public static final CalcSize Silent = new CalcSize(1);
        /**
         * Явно синхронизировать каждый файл (в директории индекса) перед подсчетом размера.
         */
        public static final CalcSize Sync = new CalcSize(2);
        /**
         * Сочетание {@link #Sync} и {@link #Silent}
         */
        public static final CalcSize SilentSync = new CalcSize(3);

        /**
         * Protected, so values come only from the constants above or from subclasses.
         */
        protected CalcSize(int flags) {
            super(flags);
        }
    }

    /**
     * Point at which pending deletions were found. BeforeOpen comes from createIndexWriter, and
     * BeforeClose and AfterClose come from around the writer close in trySetReadMode.
     */
    public enum Where {
        BeforeClose,
        AfterClose,
        BeforeOpen
    }

    /**
     * Handle to one searcher acquired from the engine's SearcherManager. It registers itself in
     * openedSearchers so that engine close and switchToReadMode can find it and release it. Its
     * own close returns the searcher to the manager at most once.
     */
    protected static class SharedIndexSearcher implements ISharedRef<IndexSearcher> {
        /**
         * Volatile so the unsynchronized first check in close and isClosed sees a close done by
         * another thread.
         */
        volatile boolean closed = false;

        final IndexSearcher indexSearcher;
        final IndexEngine engine;

        /**
         * The read lock keeps construction from overlapping a mode switch or engine close, both of
         * which hold the write lock. The lock is released before the constructor returns, so an
         * open handle does not block them later; they release it forcibly instead.
         */
        public SharedIndexSearcher(IndexEngine engine) throws AlreadyClosedException {
            this.engine = engine;
            engine.rwLock.readLock().lock();
            try {
                // Checked inside the lock, so a handle cannot be created after close has marked
                // the engine closed.
                engine.checkClosed();
                // Acquire and registration happen under the set's monitor, so a snapshot taken by
                // closeRegisteredSearchers sees either both steps or neither.
                synchronized (engine.openedSearchers) {
                    // searcherMngr.get() builds the manager here if it does not exist yet.
                    indexSearcher = engine.searcherMngr.get().acquire();
                    engine.openedSearchers.add(this);
                }
            } catch (IOException e) {
                throw UncheckedError.wrapError(e);
            } finally {
                engine.rwLock.readLock().unlock();
            }
        }

        @Override
        public void close() {
            // Fast path. The second check under this object's monitor stops two racing callers
            // from both releasing, which would drop the reader's reference count twice.
            if (closed) return;
            synchronized (this) {
                if (closed) return;
                closed = true;
                try {
                    // Removal and release share the set's monitor with registration, so the set
                    // always matches the references actually held.
                    synchronized (engine.openedSearchers) {
                        engine.openedSearchers.remove(this);
                        engine.searcherMngr.get().release(indexSearcher);
                    }
                } catch (IOException e) {
                    throw UncheckedError.wrapError(e);
                }
            }
        }

        @Override
        public IndexSearcher get() {
            return indexSearcher;
        }

        /**
         * Acquires a fresh, independent reference. After a refresh it may hold a different
         * searcher than this handle does, and it must be closed separately.
         */
        public ISharedRef<IndexSearcher> share() {
            return new SharedIndexSearcher(engine);
        }

        /**
         * Behaves exactly like share, including throwing when the engine is closed.
         */
        public ISharedRef<IndexSearcher> tryShare() {
            return share();
        }

        public final void checkClosed() {
            if (closed)
                throw new AlreadyClosedException(ObjectClosedException.getMsg(this.getClass()));
        }

        public final boolean isClosed() {
            return closed;
        }
    }

    /**
     * Обработка событий по умолчанию: ожидание удаления файлов, помеченных на удаление.
     */
    @Stateless
    protected static class DefaultHandleWarningEvents implements WarningEvents {

        /**
         * Polling budgets are 10 000 ms before the writer opens, 5 000 ms before it closes, and 1
         * 500 ms after it closes. The last one follows a 100 ms pause so the writer's final
         * deletions have a chance to finish.
         */
        @Override
        public boolean onHasPendingDeletions(IndexEngine index, Where where) {
            switch (where) {
                case AfterClose:
                    /**
                     * После закрытия писателя
                     */
                    ThreadSleep.sleepCancelable(100);
                    return index.tryToDeletePendingFiles(1500);
                case BeforeOpen:
                    /**
                     * Перед открытием писателя
                     */
                    return index.tryToDeletePendingFiles(10_000);
                case BeforeClose:
                    /**
                     * Перед закрытием писателя
                     */
                    return index.tryToDeletePendingFiles(5_000);
            }
            // The switch statement is not counted as exhaustive by the compiler. Every current
            // constant returns above.
            return false;
        }
    }

    /**
     * Holds the clone taken in the constructor, not the caller's object.
     */
    protected final IndexEngineConfig cfg;
    /**
     * Откуда приходят зависимости
     */
    protected final ILuceneIndexFactory factory;
    /**
     * Писатель - создается при первом обращении
     */
    protected final Lazy<IndexWriter> lazyWriter;
    /**
     * Built over the writer when the writer exists, and otherwise over the directory. The choice
     * is made when the manager is built.
     */
    protected final Lazy<SearcherManager> searcherMngr;
    /**
     * Created by the factory in the constructor and closed last in close.
     */
    protected final Directory directory;
    /**
     * Необязательный логгер
     */
    @Nullable
    protected final Logger logger;

    /**
     * Set once by close and reset to false only if the close steps throw.
     */
    protected volatile boolean closed = false;
    protected final ICompoundPath indexFolderPath;
    /**
     * Registered SharedIndexSearcher handles, compared by reference. Every access synchronizes on
     * the set itself.
     */
    protected final Set<SharedIndexSearcher> openedSearchers = Collections
            .newSetFromMap(new IdentityHashMap<>());

    /**
     * Время последнего обновления документов, в том числе стирание.
     */
    @UnixMillis
    protected volatile long lastUpdatedTime = 0; //всегда время в UTC в ms от 1970
    /**
     * Время последнего добавления новых документов.
     */
    @UnixMillis
    protected volatile long lastAddedDocumentsTime; //всегда время в UTC в ms от 1970
    /**
     * Never null after construction; the constructor substitutes DefaultHandleWarningEvents.
     */
    protected WarningEvents events = null;
    /**
     * Read side is taken by writes, searches and merges, which may run together. Write side is
     * taken by mode switches and close, which need them all finished.
     */
    protected IReadWriteTryLock rwLock = new ReadWriteLocker();
    // true на то время пока идет выполнение warm
    protected volatile boolean isWarmUpNow = false;

    /**
     * Supplies the maxNumSegments target passed to forceMerge.
     */
    protected IMergeFactorCalculator mergeFactor;

    /**
     * Uses the default warning handler and no logger.
     */
    public IndexEngine(String indexFolderPath, IndexEngineConfig cfg, ILuceneIndexFactory factory) {
        this(SplitPath.of(indexFolderPath), cfg, factory, null, null);
    }

    /**
     * @param indexFolderPath
     * @param cfg
     * @param factory
     * @param events          if null &lt;- {@link DefaultHandleWarningEvents}
     */
    public IndexEngine(ICompoundPath indexFolderPath, IndexEngineConfig cfg, ILuceneIndexFactory factory,
                       @Nullable WarningEvents events, @Nullable Logger logger) {
        // A null handler becomes the default one, which polls for pending deletions.
        if (events == null)
            events = new DefaultHandleWarningEvents();
        this.logger = logger;
        this.cfg = (IndexEngineConfig) cfg.clone();
        this.events = events;
        this.indexFolderPath = Objects.requireNonNull(indexFolderPath);
        this.factory = Objects.requireNonNull(factory);
        mergeFactor = factory.createMergeFactorCalculator();
        // The directory is opened before any writer or searcher and is shared by both modes.
        directory = factory.createDirectory(indexFolderPath.get());
        lazyWriter = new Lazy<IndexWriter>(this::createIndexWriter);
        searcherMngr = new Lazy<SearcherManager>(this::createSearcherManager);

        // If the index files cannot be created, everything opened so far is closed and the
        // original exception is rethrown, so a failed constructor leaves no open directory.
        try {
            createIndexFiles();
        } catch (Exception ex) {
            Close.closeOne(ex, lazyWriter);
            Close.closeOne(ex, searcherMngr);
            Close.closeOne(ex, directory);
            throw ex;
        }
    }

    /**
     * Creates the folder and, when no index commit exists yet, commits an empty one. A
     * SearcherManager opened over the directory in read mode needs a commit to read.
     */
    protected void createIndexFiles() {
        try {
            /**
             * Сначала создадим директорию
             */
            Fs.createPath(indexFolderPath.get());

            // An existing index is left untouched and the writer is not created.
            if (DirectoryReader.indexExists(directory))
                return; // уже существует
            // Same monitor that switchToReadMode and trySetReadMode hold while closing the writer.
            synchronized (lazyWriter.sync()) {
                if (lazyWriter.isCreated()) {
                    /**
                     * commit, который создает файлы индекса
                     */
                    lazyWriter.get().commit();
                } else {
                    /**
                     * Писатель был создан только ради файлов индекса - после commit закрываем
                     */
                    lazyWriter.get().commit();
                    // When called from the constructor, the writer does not exist yet, so this
                    // branch runs and the engine starts in read mode either way.
                    lazyWriter.close();
                }
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Factory for lazyWriter, run by the first lazyWriter.get(). Constructing a writer is what
     * moves the engine into write mode.
     */
    protected IndexWriter createIndexWriter() {
        checkClosed();
        rwLock.readLock().lock();
        try {
            final IndexWriterConfig indexConfig =
                    factory.createIndexWriterConfig(cfg.indexingPurpose, logger);
            // The handler's result is ignored; the writer is opened even if pending files remain.
            if (checkPendingDeletions()) {
                events.onHasPendingDeletions(this, Where.BeforeOpen);
            }
            final IndexWriter indexWriter = factory.createIndexWriter(directory, indexConfig);
            // Restores the timestamps from the last commit, so lastUpdatedTimePoint survives
            // closing and reopening the writer.
            initFromLiveCommitData(indexWriter.getLiveCommitData());
            return indexWriter;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Factory for searcherMngr. A manager opened from the writer sees its changes as the writer
     * applies them. A manager opened from the directory sees only committed data.
     */
    protected SearcherManager createSearcherManager() {
        rwLock.readLock().lock();
        try {
            checkClosed();
            if (lazyWriter.isCreated())
                return factory.createSearcherManager(lazyWriter.get());
            else
                return factory.createSearcherManager(directory);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * @return в виде ICompoundPath, чтобы могли к нему приконкатенировать относительную часть пути
     */
    public ICompoundPath getIndexFolderPath() { return indexFolderPath; }

    /**
     * @see Directory#syncMetaData()
     */
    public void syncMetaData() {
        // Wraps the checked IOException in an unchecked error.
        try {
            directory.syncMetaData();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Получение суммы размеров файлов в директории индекса.
     * Файлы, исчезнувшие во время подсчета, пропускаются.
     * С флагом {@link CalcSize#Silent} ошибки чтения не вызывают исключение,
     * с флагом {@link CalcSize#Sync} перед подсчетом каждый файл синхронизируется.
     */
    public long calcTotalSize(CalcSize flags) {
        // Sizes are summed from one snapshot of the file list. For example, with files of 10 and
        // 20 bytes where the second one disappears before it is measured, the result is 10.
        long size = 0;
        String[] names;
        try {
            names = directory.listAll();
        } catch (IOException e) {
            // With Silent set, a failed listing yields 0 instead of an exception.
            if (flags.hasExact(CalcSize.Silent))
                return 0; // без exception
            throw UncheckedError.wrapError(e);
        }
        // Each file is synced on its own so that, under Silent, one failure skips only that file.
        if (flags.hasExact(CalcSize.Sync)) {
            for (String name : names) {
                try {
                    directory.sync(Collections.<String>singletonList(name));
                } catch (IOException e) {
                    if (flags.hasNot(CalcSize.Silent))
                        throw UncheckedError.wrapError(e);
                    // Молчим
                }
            }
        }
        for (String name : names) {
            try {
                // A file that vanished after listAll is always skipped, with or without Silent.
                // This catch must come before the IOException one because NoSuchFileException is a
                // subclass of it.
                size += directory.fileLength(name);
            } catch (NoSuchFileException ignore) {
            } catch (IOException e) {
                if (flags.hasExact(CalcSize.Silent))
                    continue; // продолжаем без exception
                throw UncheckedError.wrapError(e);
            }
        }
        return size;
    }

    /**
     * Время последнего обновления документов, в том числе стирание.
     *
     * @return {@link UnixMillis}
     */
    @UnixMillis
    public long lastUpdatedTimePoint() {
        return lastUpdatedTime;
    }

    /**
     * Время последнего добавления новых документов.
     *
     * @return {@link UnixMillis}
     */
    @UnixMillis
    public long lastAddedDocumentsTimePoint() {
        return lastAddedDocumentsTime;
    }

    /**
     * Переход в режим чтения с ожиданием закрытия открытых searcher-ов не дольше timeoutMillis.
     *
     * @param timeoutMillis
     * @return (см {@link #isReadMode()}).
     * @see #trySetReadMode()
     */
    public boolean switchToReadMode(int timeoutMillis) {
        // startTime is taken before the lock wait, but the first closeAllSearchers call still gets
        // the full timeout. For example, with a timeout of 1000 ms, 200 ms spent waiting for the
        // lock and 500 ms spent in closeAllSearchers, 300 ms remain for pending deletions. If 1000
        // ms or more have elapsed, it returns false with the writer still open.
        long startTime = System.currentTimeMillis();
        int currentTimeout = timeoutMillis;
        // Waits for every read-lock holder to finish, which covers writes in progress, searches in
        // progress and handle construction.
        if (!rwLock.writeLock().tryLock(timeoutMillis)) return false;
        try {
            synchronized (lazyWriter.sync()) {
                if (false == lazyWriter.isCreated())
                    return true; // уже в readMode
                // Waits up to the timeout for outside references to drop, then releases the rest
                // forcibly whether or not the wait timed out.
                closeAllSearchers(currentTimeout);
                currentTimeout = timeoutMillis - (int) (System.currentTimeMillis() - startTime);
                if (currentTimeout <= 0)
                    return false; // timeout
                // Closed before the writer because a manager built over the writer reads through
                // it.
                closeSearcherManager();
                if (checkPendingDeletions()) {
                    // Uses only the time that is left. On failure the writer stays open, although
                    // the searchers and the manager have already been released.
                    if (!tryToDeletePendingFiles(currentTimeout)) {
                        return false;
                    }
                }
                // Waits for running merges before closing, so it can block beyond the timeout.
                closeLazyWriter();
                // Reports whether the writer really ended up closed.
                return false == lazyWriter.isCreated();
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Переход в режим чтения без ожидания: только если в текущий момент нет открытых readers/searchers
     * и нет файлов, ожидающих удаления (или они удалились).
     *
     * @return true - если {@link #isReadMode()} == true
     */
    public boolean trySetReadMode() {
        // Does not wait: any write, search or merge holding the read side makes this return false
        // immediately.
        if (!rwLock.writeLock().tryLock()) return false; // еще есть считыватели
        try {
            synchronized (lazyWriter.sync()) {
                if (false == lazyWriter.isCreated())
                    return true; // уже в readMode
                // Unlike switchToReadMode, it never releases outside references forcibly; a single
                // open handle aborts the switch.
                if (openedRefsCount_noSync() != 0)
                    return false; // имеются открытые читатели
                closeSearcherManager();
                if (checkPendingDeletions()) {
                    // The handler gets a chance to clear the files. Either a false return or files
                    // still pending aborts the switch before the writer is closed.
                    if (!events.onHasPendingDeletions(this, Where.BeforeClose)) return false;
                    if (checkPendingDeletions()) return false;
                }
                closeLazyWriter();
                // Closing the writer can queue more deletions. The handler's result is ignored
                // here because the writer is already closed.
                if (checkPendingDeletions()) {
                    events.onHasPendingDeletions(this, Where.AfterClose);
                }
                return false == lazyWriter.isCreated();
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * @return true - если находимся в состоянии, когда текущий писатель {@link #lazyWriter} закрыт
     * а, следовательно не созданы файлы лока записи
     */
    public boolean isReadMode() {
        return false == lazyWriter.isCreated();
    }


    /**
     * Если (возможно) происходит переход в режим чтения, то это может длиться неопределенно долго.
     *
     * @param doc
     * @see IndexWriter#addDocument(Iterable)
     */
    public void addDocument(Iterable<? extends IndexableField> doc) {
        // The read lock lets writes run alongside searches and other writes while excluding mode
        // switches and close. The first write after read mode also creates the writer.
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                addDocumentInternal(doc);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    public void addDocuments(Iterable<? extends Iterable<? extends IndexableField>> docs) {
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                addDocumentsInternal(docs);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Добавляет индекс и сразу коммитит
     *
     * @param directoryPaths
     * @see IndexWriter#addIndexes(Directory... directories)
     */
    public void addIndexes(String... directoryPaths) {
        // Paths that are not existing folders are skipped silently. The source directories are
        // opened before the lock is taken and are closed once the index has been added.
        List<Directory> dirs = new ArrayList<Directory>();
        try {
            for (String path : directoryPaths) {
                if (Fs.folderExists(path)) {
                    final Directory dir = factory.createDirectory(path);
                    dirs.add(dir);
                }
            }
        } catch (Throwable t) {
            // Directories opened before the failure are closed before the exception is rethrown.
            Close.closeAll(dirs);
            throw t;
        }
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                addIndexesInternal(dirs);
            });
        } finally {
            this.rwLock.readLock().unlock();
            // Runs after addIndexesInternal has finished copying, whether it succeeded or failed.
            Close.closeAll(dirs);
        }
    }

    /**
     * Прогревает часть сегментов индекса.
     *
     * @param percent 1..100%
     * @return true если есть что-то для прогрева, false - если прогрев не выполнялся
     */
    @Experimental
    public boolean tryWarmUp(int percent) {
        // Percentages outside 1..100 do nothing and return false.
        if (percent <= 0 || percent > 100)
            return false;
        // прогрев уже идет
        if (isWarmUpNow)
            return false;
        // Does not wait for a mode switch or close in progress; it returns false instead.
        if (!rwLock.readLock().tryLock())
            return false;
        isWarmUpNow = true;
        try {
            return this.<Boolean>acquireSearcher((searcher) -> {
                final IndexReader reader = searcher.getIndexReader();
                List<LeafReaderContext> leaves = new ArrayList<LeafReaderContext>(64);
                collectReaders(leaves, reader.leaves());
                // An index with no segments has nothing to warm, so it returns false.
                if (leaves.size() == 0) return false;
                // Taken from the writer's merged-segment warmer when the writer exists. In read
                // mode it is null, and no writer is created to obtain it.
                OnIndexWarmed event = tryGetOnIndexWarmed();
                PercentIndexWarmer percentWarmer = new PercentIndexWarmer("content", event);
                for (LeafReaderContext ctx : leaves) {
                    percentWarmer.warmUp(ctx.reader(), percent);
                }
                return true;
            });
        } finally {
            isWarmUpNow = false;
            rwLock.readLock().unlock();
        }
    }

    /**
     * Принудительный мержинг; при {@link Async#Off} ожидает завершения, коммитит и обновляет searcher.
     */
    public void forceMerge(Async async) {
        // Delegates to an overridable hook that uses the engine's merge-factor calculator.
        forceMergeInternal(async);
    }

    protected void forceMergeInternal(Async async) {
        forceMergeInternal(async, mergeFactor);
    }

    /**
     * Only a ConcurrentMergeScheduler is checked; with any other scheduler this always returns
     * false. For example, with a maximum of 2 threads and 2 merges running, it returns true.
     */
    protected boolean maxMergeThreadCountReached(IndexWriter writer) {
        MergeScheduler scheduler = writer.getConfig().getMergeScheduler();
        if (scheduler instanceof ConcurrentMergeScheduler) {
            ConcurrentMergeScheduler mergeScheduler = (ConcurrentMergeScheduler) scheduler;
            // переполнение
            if (mergeScheduler.mergeThreadCount() >= mergeScheduler.getMaxThreadCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * lazyWriter.get() creates the writer, so calling this in read mode switches to write mode.
     * With Async.Off it waits for the merge, commits and refreshes. Otherwise the merge runs in
     * the background and its result reaches disk with the next commit made by any write.
     */
    protected void forceMergeInternal(Async async, IMergeFactorCalculator mergeFactor) {
        rwLock.readLock().lock();
        try {
            final IndexWriter writer = lazyWriter.get();
            // When every merge thread is busy the request is dropped rather than queued, and
            // nothing is committed.
            if (maxMergeThreadCountReached(writer)) return;
            boolean doWait = async == Async.Off;
            writer.forceMerge(mergeFactor.calcMaxNumSegments(writer), doWait);
            if (doWait) {
                commit(writer);
                maybeRefreshBlocking();
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Принудительный мержинг удаленных документов; при {@link Async#Off} ожидает завершения,
     * коммитит и обновляет searcher. См. {@link #forceMergeDeletes(Async) forceMergeDeletes(ас)}
     */
    public void forceMergeDeletes(Async async) {
        // Follows the same steps as forceMergeInternal, but merges away deleted documents instead
        // of aiming at a segment count.
        rwLock.readLock().lock();
        try {
            final IndexWriter writer = lazyWriter.get();
            if (maxMergeThreadCountReached(writer)) return;
            boolean doWait = async == Async.Off;
            writer.forceMergeDeletes(doWait);
            if (doWait) {
                commit(writer);
                maybeRefreshBlocking();
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Через IndexSearcher кэшированно выдает IndexReader -&gt; numDocs
     *
     * @return сколько документов в кэшируемом searcher-е.
     * @throws AlreadyClosedException
     */
    public int numDocs() {
        // Counts live documents in the current searcher. Because every write refreshes after its
        // commit, completed writes are included.
        checkClosed();
        return this.<Integer>acquireSearcher((searcher) -> searcher.getIndexReader().numDocs());
    }

    /**
     * Unlike numDocs, includes documents that are marked deleted but not yet merged away.
     */
    public int maxDoc() {
        checkClosed();
        return this.<Integer>acquireSearcher((searcher) -> searcher.getIndexReader().maxDoc());
    }

    /**
     * The delete and the add are separate writer calls followed by a single commit, so that commit
     * contains both.
     */
    public void updateDocument(Query searchQuery, Iterable<? extends IndexableField> doc) {
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                updateDocumentInternal(searchQuery, doc);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    public void updateDocuments(Query searchQuery,
                                Iterable<? extends Iterable<? extends IndexableField>> docs) {
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                updateDocumentsInternal(searchQuery, docs);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Заменяет документы с данным Term новым документом.
     *
     * @param term
     * @see IndexWriter#updateDocument(Term, Iterable)
     */
    public void updateDocument(Term term, Iterable<? extends IndexableField> doc) {
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                updateDocumentInternal(term, doc);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Удаляет документы по запросам, добавляет документы.
     * {@link #maybeRefreshBlocking()} также производится в конце метода
     *
     * @param searchQueries
     * @param docs
     * @see IndexWriter#deleteDocuments(Query...)
     * @see IndexWriter#addDocuments(Iterable)
     */
    public void updateDocuments(Query[] searchQueries,
                                Iterable<? extends Iterable<? extends IndexableField>> docs) {
        this.rwLock.readLock().lock();
        try {
            UninterruptedBlock.Instance.execute(() -> {
                updateDocumentsInternal(searchQueries, docs);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Returns how many documents were removed.
     */
    public int deleteAllDocuments() {
        return deleteDocuments(new MatchAllDocsQuery());
    }

    /**
     * Удаляет документы по {@link Query},
     * {@link #maybeRefreshBlocking()} также производится в конце метода
     *
     * @return количество удаленных документов
     * @see IndexWriter#deleteDocuments(Query...)
     */
    public int deleteDocuments(Query... searchQueries) {
        this.rwLock.readLock().lock();
        try {
            return UninterruptedBlock.Instance.execute(() -> {
                return deleteDocumentsInternal(searchQueries);
            });
        } finally {
            this.rwLock.readLock().unlock();
        }
    }

    /**
     * Sets both timestamps to the same instant before the commit, so the commit data written by
     * commit(wr) carries them.
     */
    protected void addDocumentInternal(Iterable<? extends IndexableField> doc) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.addDocument(doc);
            lastUpdatedTime = System.currentTimeMillis();
            lastAddedDocumentsTime = lastUpdatedTime;
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    protected void addDocumentsInternal(Iterable<? extends Iterable<? extends IndexableField>> docs) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.addDocuments(docs);
            lastUpdatedTime = System.currentTimeMillis();
            lastAddedDocumentsTime = lastUpdatedTime;
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    protected void addIndexesInternal(List<Directory> directories) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.addIndexes(directories.toArray(new Directory[directories.size()]));
            lastUpdatedTime = System.currentTimeMillis();
            lastAddedDocumentsTime = lastUpdatedTime;
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Replacing documents updates only lastUpdatedTime; the time of the last addition is left as
     * it was.
     */
    protected void updateDocumentInternal(Query searchQuery, Iterable<? extends IndexableField> doc) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.deleteDocuments(searchQuery);
            wr.addDocument(doc);
            lastUpdatedTime = System.currentTimeMillis();
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Deletes everything matching the query, then adds all the new documents, with one commit for
     * both.
     */
    protected void updateDocumentsInternal(Query searchQuery,
                                           Iterable<? extends Iterable<? extends IndexableField>> docs) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.deleteDocuments(searchQuery);
            wr.addDocuments(docs);
            lastUpdatedTime = System.currentTimeMillis();
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    protected void updateDocumentsInternal(Query[] searchQueries,
                                           Iterable<? extends Iterable<? extends IndexableField>> docs) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.deleteDocuments(searchQueries);
            wr.addDocuments(docs);
            lastUpdatedTime = System.currentTimeMillis();
            // Interruption is checked after the changes are buffered in the writer but before the
            // commit; if the check ends the call, nothing is committed here.
            ThreadTools.checkThreadInterruption();
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * IndexWriter.updateDocument deletes the documents holding the term and adds the new one as
     * one operation.
     */
    protected void updateDocumentInternal(Term term, Iterable<? extends IndexableField> doc) {
        try {
            IndexWriter wr = lazyWriter.get();
            wr.updateDocument(term, doc);
            lastUpdatedTime = System.currentTimeMillis();
            commit(wr);
            maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * The count is the difference in the writer's numDocs. The second reading comes after the
     * commit because IndexWriter.numDocs does not count buffered deletions. For example, with 100
     * documents and a query matching 30, it reads 100 and then 70, and returns 30.
     */
    protected int deleteDocumentsInternal(Query... searchQueries) {
        try {
            IndexWriter wr = lazyWriter.get();
            int oldCount = wr.numDocs();
            wr.deleteDocuments(searchQueries);
            lastUpdatedTime = System.currentTimeMillis();
            ThreadTools.checkThreadInterruption();
            commit(wr);

            int newCount = wr.numDocs();
            maybeRefreshBlocking();
            return oldCount - newCount;
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Reads the stored fields of docID from the current searcher. The id is only meaningful for
     * the reader that produced it.
     */
    public Document getDocument(int docID) {
        return this.<Document>acquireSearcher((searcher) -> searcher.getIndexReader().document(docID));
    }

    /**
     * The caller must close the result. Until it does, the handle counts in openedRefsCount,
     * blocks trySetReadMode, and is released forcibly by switchToReadMode and close.
     */
    public ISharedRef<IndexSearcher> getIndexSearcher() throws AlreadyClosedException {
        return new SharedIndexSearcher(this);
    }

    @Override
    public FtsIndexNumDocs getIndexState(CalcStateFlags flags) {
        FtsIndexNumDocs state = new FtsIndexNumDocs();
        state.numAvailableDocs = numDocs();
        return state;
    }

    /**
     * One reference from getIndexSearcher, which the caller owns and closes.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ISharedRef<IndexSearcher>[] getSearchers() {
        return new ISharedRef[] { getIndexSearcher() };
    }

    /**
     * Число сегментов индекса у текущего писателя (писатель создается, если еще не создан).
     *
     * @return число сегментов
     * @throws AlreadyClosedException если индекс уже закрыт
     * @see IndexWriter#getSegmentCount()
     */
    public int getSegmentCount() {
        // Creates the writer if needed, so calling this in read mode switches to write mode.
        checkClosed();
        rwLock.readLock().lock();
        try {
            return SegmentInfos.readLatestCommit(lazyWriter.get().getDirectory()).size();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Checks isCreated first, so it never creates a writer.
     */
    protected OnIndexWarmed tryGetOnIndexWarmed() {
        if (!lazyWriter.isCreated())
            return null;
        IndexWriter.IndexReaderWarmer warmer = lazyWriter.get().getConfig().getMergedSegmentWarmer();
        if (warmer instanceof OnIndexWarmed)
            return (OnIndexWarmed) warmer;
        return null;
    }

    /**
     * The read lock keeps the manager from being closed while act runs. The finally block returns
     * the searcher even when act throws, and checked exceptions from act are wrapped as unchecked
     * errors.
     */
    protected <TResult> TResult acquireSearcher(Func1<IndexSearcher, TResult> act) {
        rwLock.readLock().lock();
        try {
            final SearcherManager mngr = searcherMngr.get();
            IndexSearcher searcher = mngr.acquire();
            try {
                return act.apply(searcher);
            } finally {
                mngr.release(searcher);
            }
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * @see SearcherManager#maybeRefreshBlocking()
     */
    protected void maybeRefreshBlocking() {
        // Builds the manager if it does not exist. Called after every commit so later searches see
        // the committed change.
        try {
            final SearcherManager sm = searcherMngr.get();
            sm.maybeRefreshBlocking();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
    }

    /**
     * Закрытие searcher-ов, SearcherManager, писателя и директории
     */
    @Override
    public void close() {
        // Waits for every read-lock holder, without honoring interruption. Searchers are released
        // before the manager, the manager before the writer, and the directory is closed last.
        rwLock.writeLock().uninterruptibleLock();
        try {
            if (closed) return;
            closed = true;
            Act act0 = () -> {
                // Without waitSearchersOnClose, outstanding searchers are released immediately.
                // Otherwise they are waited for up to waitSearchersTimeoutMillis first.
                if (!cfg.waitSearchersOnClose)
                    closeAllSearchers();
                else
                    closeAllSearchers(cfg.waitSearchersTimeoutMillis);
            };
            Act act1 = this::closeSearcherManager;
            Act act2 = this::closeLazyWriter;
            Act act3 = directory::close;
            UninterruptedBlock.Instance.execute(() -> {
                Funcs.callAll(act0, act1, act2, act3);
            });
        } catch (Throwable t) {
            // Resets the flag when any step throws, so isClosed reports open again and a later
            // close repeats the steps.
            closed = false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * A manager that was already closed only produces a logged warning.
     */
    protected void closeSearcherManager() {
        try {
            searcherMngr.close();
        } catch (AlreadyClosedException ex) {
            if (logger != null) logger.warning("SearcherManager already closed");
        }
    }

    /**
     * Waits for background merges, then closes the writer. An AlreadyClosedException while
     * reaching a closed writer's config is ignored, and one from the close itself is only logged.
     */
    protected void closeLazyWriter() {
        if (lazyWriter.isCreated()) {
            try {
                waitMerge(lazyWriter.get());
            } catch (AlreadyClosedException e) {
            }
        }
        try {
            lazyWriter.close();
        } catch (AlreadyClosedException ex) {
            if (logger != null) logger.warning("IndexWriter already closed.");
        }
    }


    public final boolean isClosed() {
        return closed;
    }

    /**
     * Also checks the current thread for interruption, so callers stop early on an interrupted
     * thread.
     */
    public final void checkClosed() {
        if (closed) {
            throw new AlreadyClosedException(ObjectClosedException.getMsg(this.getClass()));
        }
        ThreadTools.checkThreadInterruption();
    }

    /**
     * @return количество открытых ссылок на текущий searcher сверх собственных ссылок SearcherManager
     */
    public int openedRefsCount() {
        // Returns 0 without building the manager when it does not exist.
        if (!searcherMngr.isCreated()) return 0;
        rwLock.readLock().lock();
        try {
            return openedRefsCount_noSync();
        } finally {
            rwLock.readLock().unlock();
        }
    }

    @MustSync
    protected int openedRefsCount_noSync() {
        if (!searcherMngr.isCreated()) return 0;
        final SearcherManager mngr = searcherMngr.get();
        try {
            IndexSearcher searcher = mngr.acquire();
            try {
                // одна ссылка у SearcherManager и одна от acquire выше
                return searcher.getIndexReader().getRefCount() - 2;
            } finally {
                mngr.release(searcher);
            }
        } catch (IOException ex) {
            throw UncheckedError.wrapError(ex);
        }
    }

    /**
     * The commit data is set right before commit so that it is stored with this commit.
     */
    protected void commit(IndexWriter wr) throws IOException {
        updateLiveCommitData(wr);
        wr.commit();
    }

    /**
     * Вызывается перед каждым commit
     *
     * @param writer
     * @see IndexWriter#setLiveCommitData(Iterable)
     */
    protected void updateLiveCommitData(IndexWriter writer) {
        writer.setLiveCommitData(newLiveCommitData());
    }

    /**
     * Stores both timestamps as decimal strings under the keys that initFromLiveCommitData reads.
     */
    protected List<Map.Entry<String, String>> newLiveCommitData() {
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(2);
        list.add(KeyValue.of("lut", Long.toString(lastUpdatedTime)));
        list.add(KeyValue.of("ladt", Long.toString(lastAddedDocumentsTime)));
        return list;
    }

    /**
     * Unknown keys are ignored; flags records which of the two known keys appeared.
     */
    protected void initFromLiveCommitData(Iterable<Map.Entry<String, String>> liveCommitData) {
        int flags = 0;
        for (Map.Entry<String, String> kv : liveCommitData) {
            switch (kv.getKey()) {
                case "lut":
                    lastUpdatedTime = Long.parseLong(kv.getValue());
                    flags |= 1;
                    break;

                case "ladt":
                    lastAddedDocumentsTime = Long.parseLong(kv.getValue());
                    flags |= 2;
                    break;
            }
        }
        // Заполнение, если находили
        if (flags != 0) {
            // For example, with "lut"=1000 and no "ladt", lastAddedDocumentsTime still holds 0 and
            // becomes 1000.
            if (lastAddedDocumentsTime <= 0) lastAddedDocumentsTime = lastUpdatedTime;
            // If both values are still zero or negative, lastUpdatedTime is set to 0. For example,
            // "lut"=0 with no "ladt" leaves both at 0.
            if (lastAddedDocumentsTime <= 0) lastUpdatedTime = 0; // и то и то 0
        }
    }

    protected void closeRegisteredSearchers() {
        // Each SharedIndexSearcher.close removes itself from the set, so the loop closes a copy
        // instead of the live set. It repeats until a snapshot is empty, which catches handles
        // registered while the previous copy was being closed.
        while (true) { // несколько потоков
            final LineList<SharedIndexSearcher> copy;
            synchronized (openedSearchers) {
                copy = LineList.copy(openedSearchers);
            }

            if (copy.size() == 0) return;
            Close.closeAll(copy);
        }

    }

    /**
     * Ожидание и последующее закрытие
     *
     * @param waitTimeoutMillis
     * @return имеет ли место timeout
     */
    protected boolean closeAllSearchers(int waitTimeoutMillis) {
        // Polls with growing pauses of 10, 20, 30 and 40 ms while outside references remain.
        // Whatever the outcome, everything is then released forcibly. A timeout of zero or less
        // skips the wait.
        boolean timeout = false;
        if (waitTimeoutMillis > 0 && openedRefsCount_noSync() > 0) {
            BooleanSupplier condition = () -> openedRefsCount_noSync() == 0;
            if (!BusyWait.waitSilent(waitTimeoutMillis, condition, new int[]{10, 20, 30, 40})) {
                timeout = true;
            }
        }
        closeAllSearchers();
        return timeout;
    }

    /**
     * Returns the number of registered handles plus the number of leftover references released on
     * the manager's searcher. Registered handles go first, so the references they hold are not
     * counted twice.
     */
    protected int closeAllSearchers() {
        // Сначала закрываем зарегистрированные searcher-ы, затем освобождаем оставшиеся ссылки в searcherMngr
        int nRegisteredSearchers = 0;
        synchronized (openedSearchers) {
            nRegisteredSearchers = openedSearchers.size();
        }
        if (nRegisteredSearchers > 0) {
            closeRegisteredSearchers();
        }
        if (searcherMngr.isCreated()) {
            return closeAllSearcher(searcherMngr.get()) + nRegisteredSearchers;
        } else {
            return nRegisteredSearchers;
        }
    }

    /**
     * The JVM-wide default cache is left untouched because other searchers use it. Only an
     * LRUQueryCache of the searcher's own is cleared.
     */
    protected void clearQueryCache(QueryCache abstractCache) {
        if (abstractCache == IndexSearcher.getDefaultQueryCache())
            return;
        if (abstractCache instanceof LRUQueryCache) {
            ((LRUQueryCache) abstractCache).clear();
        }
    }

    /**
     * Releases the searcher until only the manager's reference and the one from the acquire below
     * remain, counting each release. For example, with a count of 4 it releases twice and returns
     * 2.
     */
    protected int closeAllSearcher(SearcherManager mngr) {
        int count = 0;
        try {
            IndexSearcher searcher = mngr.acquire();
            try {
                /**
                 * Пока есть кто-то еще
                 */
                while (searcher.getIndexReader().getRefCount() > 2) {
                    mngr.release(searcher);
                    ++count;
                }

                // After this refresh the same check runs again on the searcher acquired above.
                mngr.maybeRefreshBlocking();

                // может снова заявились
                while (searcher.getIndexReader().getRefCount() > 2) {
                    mngr.release(searcher);
                    ++count;
                }
                // особый случай если задан Cache
                QueryCache abstractCache = searcher.getQueryCache();
                if (abstractCache != null) {
                    clearQueryCache(abstractCache);
                }
            } finally {
                // Returns the reference this method acquired itself.
                mngr.release(searcher);
            }


        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        }
        return count;
    }

    /**
     * Only a ConcurrentMergeScheduler runs merges on its own threads. cms.sync blocks until those
     * threads finish.
     */
    protected void waitMerge(IndexWriter w) {
        MergeScheduler ms = w.getConfig().getMergeScheduler();
        if (ms instanceof ConcurrentMergeScheduler) {
            ConcurrentMergeScheduler cms = (ConcurrentMergeScheduler) ms;
            cms.sync();
        }
    }

    /**
     * Сбор всех LeafReaderContext
     *
     * @param output  сборник
     * @param leaves  исходный список
     * @return количество добавленных в сборник контекстов
     */
    protected int collectReaders(List<LeafReaderContext> output,
                                 @Nullable List<LeafReaderContext> leaves) {
        // A null list adds nothing and returns 0. The result equals the number of contexts
        // appended to output, including those added by the recursive calls.
        if (leaves == null) return 0;
        int count = 0;

        for (LeafReaderContext context : leaves) {
            output.add(context);
            ++count;

            if (context.isTopLevel)
                count += collectReaders(output, context.leaves());

            List<IndexReaderContext> children = context.children();
            if (children != null) {
                for (IndexReaderContext reader : children) {
                    if (reader.isTopLevel)
                        count += collectReaders(output, reader.leaves());
                }
            }
        }

        return count;
    }

    public boolean checkPendingDeletions() {
        Directory dir = directory;
        // Only an FSDirectory tracks pending deletions; any other directory always reports none.
        if (false == dir instanceof FSDirectory) return false;
        rwLock.readLock().lock();
        try {
            // Throws if the engine has been closed, so the handler and polling loops stop after
            // close.
            checkClosed();
            return !((FSDirectory) dir).getPendingDeletions().isEmpty();
        } catch (IOException e) {
            throw UncheckedError.wrapError(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * @param timeoutMillis
     * @return true, если за отведенное время файлов, ожидающих удаления, не осталось
     * @see FSDirectory#checkPendingDeletions()
     */
    public boolean tryToDeletePendingFiles(int timeoutMillis) {
        // FSDirectory.checkPendingDeletions also retries deleting the queued files, so each poll
        // is a retry. Polls follow pauses of 50, 50, 100 and 150 ms until none remain or the time
        // runs out.
        BooleanSupplier condition = () -> !checkPendingDeletions();
        return BusyWait.waitSilent(timeoutMillis, condition, new int[]{50, 50, 100, 150});
    }

}
