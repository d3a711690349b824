/*
 * Runs Lucene searches over one or several shared index searchers and turns the hits into a lazy,
 * closeable enumeration of result items with loaded fields, optional titles and optional
 * highlighted fragments. search and the findFragments overloads choose the single- or multi-index
 * path by the number of searchers. Both paths get a SearchResults from an ISearcher: either the
 * real MultiThreadSearcher, or FoundDocs/FoundDocsSimple, which build hits from given document
 * numbers. Before searching, rewrite methods with optional term-count limits can be installed into
 * the query tree, and single-thread searches are time-limited. The returned enumeration owns the
 * searcher reference or the combined reader and releases it on close, while each early-exit path
 * closes the searchers itself.
 */
package com.e1c.lucene.search.engine;

import com.e1c.base.FirstNotNull;
import com.e1c.base.ISharedRef;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.time.Duration;
import com.e1c.core.Close;
import com.e1c.core.collection.NullEnumerationProps;
import com.e1c.core.concurrent.ThreadTools;
import com.e1c.core.log.LogTools;
import com.e1c.core.text.Str;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.model.FtsFoundFragments;
import com.e1c.fts.api.search.DocNum;
import com.e1c.lucene.index.FieldReader;
import com.e1c.lucene.index.ILuceneIndexFactory;
import com.e1c.lucene.query.QueryTools;
import com.e1c.lucene.search.DocRef;
import com.e1c.lucene.search.MultiReaderDocNum;
import com.e1c.lucene.search.PreloadFields;
import com.e1c.lucene.search.SearchMultiReader;
import com.e1c.lucene.search.api.IDocRef;
import com.e1c.lucene.search.api.ISearcher;
import com.e1c.lucene.search.api.ResultItem;
import com.e1c.lucene.search.api.SearchResults;
import com.e1c.lucene.search.collectors.ICollectorManagerFactory;
import com.e1c.lucene.search.collectors.TopDocsCollectorManagerFactory;
import com.e1c.lucene.search.rewriters.IQueryTermsCounter;
import com.e1c.lucene.search.rewriters.IQueryTermsCounterProvider;
import com.e1c.lucene.search.rewriters.ScoringRewriteForSpanQueryWithLimits;
import com.e1c.lucene.search.rewriters.SubQueryTermLimits;
import com.e1c.lucene.text.FragmentConfig;
import com.e1c.lucene.text.api.ITextFragmentFinder;
import com.e1c.lucene.text.api.ITextFragmentFinderFactory;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Threadsafe;

import java.io.IOException;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.CollectorManager;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.LRUQueryCache;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.MultiTermQueryConstScoreOnlyDocIdSet;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryCache;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TimeLimitingCollector;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.util.Counter;

/**
 * Управляет настройками и фабриками поиска, производит поиск и постобработку результатов (подсветка).
 * 
 * Класс потокобезопасный.
 */
@Threadsafe
public class SearchEngine {
	// Конфиг класса
	protected final SearchEngineConfig cfg;
	
	// выбор текстового фрагмента
	protected final ITextFragmentFinderFactory fragmentFinderFactory;
	
	/**
	 * Creates the IndexSearcher over the combined reader in the multi-index path.
	 */
	protected final ILuceneIndexFactory indexFactory;

	// Используем один экземпляр на все потоки
	protected final FieldReader fieldReader = new FieldReader();
	
	// Варьируемый функционал поиска вынесен в {@link ICollectorManagerFactory}
	protected final MultiThreadSearcher searcher;
	
	/**
	 * Walks query trees to count span patterns and to install rewrite methods on nested queries.
	 */
	protected QueryTools queryTools = new QueryTools();

	/**
	 * Logger for fine-level search times and rewrite counts.
	 */
	static Logger testLog = LogTools.getLogger("Fts");	
	
	/**
	 * All three dependencies must be non-null. The searcher is an inner class, so it reads this
	 * engine's config and helpers.
	 */
	public SearchEngine(
			SearchEngineConfig cfg, 
			ITextFragmentFinderFactory fragmentFactory,
			ILuceneIndexFactory indexFactory) {
		this.cfg = Objects.requireNonNull(cfg);
		this.searcher = new MultiThreadSearcher();
		this.indexFactory = Objects.requireNonNull(indexFactory);
		this.fragmentFinderFactory = Objects.requireNonNull(fragmentFactory);
	}	
	
	public SearchEngineConfig getConfig() {
		return cfg;
	}
	
	/**
	 * Основной метод поиска
	 * @param query
	 * @return
	 */
	public SearchResults search(SearchEngineQuery query) {
		// With zero searchers, control falls through to an empty result, which also closes the
		// searcher list.
		if (query.searchers.knownSize() == 1)			
			return searchInSingleIndex(query, searcher);		
		
		if (query.searchers.knownSize() > 1)
			return searchInMultiIndex(query, searcher);
		
		return emptySearchResults(query);
	}
	
	/**
	 * Ownership of the single searcher reference passes to the returned enumeration. On a null
	 * query or a non-positive nTake, the reference is closed at once through emptySearchResults.
	 */
	protected SearchResults searchInSingleIndex(SearchEngineQuery query, ISearcher searcher) {		
		if (query.query == null || query.nTake <= 0)
			return emptySearchResults(query);
		
		ISharedRef<IndexSearcher> pSearcher = query.searchers.single();
		
		SearchResults results;
		IFragFinder fragFinder;
		try {
			// The fragment finder is built once per search and shared by every item of the
			// enumeration.
			results = searcher.search(pSearcher.get(), query);
			fragFinder = newFragFinder(results, query);
		} catch (Exception e) {
			// If the search or the finder creation fails, the searcher reference is handed to
			// Close.closeOne together with the exception, and the result is rethrown unchecked.
			throw UncheckedError.wrapError(Close.closeOne(e, pSearcher));
		}
		
		// Lazy result enumeration: each nextElement reads one hit's fields and fragments on
		// demand, so only the items consumed cost I/O. The class serves as its own props and known
		// size, both equal to numDocs.
		class Results extends NullEnumerationProps<ResultItem> 
						implements CloseableEnumeration<ResultItem>, IKnownSize, IHaveEnumerationProps<ResultItem> {
			// iter
			int index = 0;

			@Override
			public boolean hasMoreElements() {
				// numDocs excludes trailing zero-score hits (see countRelevantDocs), so those hits
				// stay in topDocs but are never enumerated.
				return index < results.numDocs;
			}

			@Override
			public ResultItem nextElement() {
				if (!hasMoreElements())
					throw new NoSuchElementException();
				
				ScoreDoc scoreDoc = results.topDocs.scoreDocs[index++];
				
				// init document reader here!
				IDocRef doc = DocRef.getDocRef(pSearcher, scoreDoc.doc);
				
				// There is one index, so the reader index and reader base are both zero and the
				// item's docNum equals scoreDoc.doc.
				ResultItem item = initResultItem(query, 0, 0, scoreDoc, doc);
				item.fragments = fragFinder.findFragments(item, doc);
				
				return item;
			}			
			
			@Override
			public void close() {
				// Pushing the index past numDocs makes hasMoreElements false after close, so a
				// later nextElement throws NoSuchElementException instead of reading through a
				// closed searcher.
				index = Integer.MAX_VALUE;
				pSearcher.close();
			}
			
			@Override
			public int knownSize() {
				return results.numDocs;
			}

			@Override
			public long knownSizeLong() {
				return results.numDocs;
			}

			@Override
			public IEnumerationProps<ResultItem> getProps() {
				return this;
			}

			@Override
			public IKnownSize asKnownSize() {
				return this;
			}
			
		}
		
		results.items = new Results();
		return results;
	}
	
	/**
	 * Closes every searcher in the query because no enumeration will own them. The result carries
	 * no items, zero hits and a NaN max score, and every other field keeps its default.
	 */
	public SearchResults emptySearchResults(SearchEngineQuery query) {
		Close.closeAll(query.searchers);
		
		// Пустой результат, максимальный score - NaN
		SearchResults results = new SearchResults(); 
		results.nSkip = query.nSkip;
		results.nTake = query.nTake;
		results.query = query.query;		 
		results.topDocs = new TopDocs(0, new ScoreDoc[0], Float.NaN);		
		// остальное по-умолчанию
		return results;
	}
	
	/**
	 * Combines all searchers into one SearchMultiReader so a single IndexSearcher ranks hits
	 * across the indexes under global document numbers. The enumeration then owns the
	 * multi-reader.
	 */
	protected SearchResults searchInMultiIndex(SearchEngineQuery query, ISearcher searcher) {		
		if (query.query == null || query.nTake <= 0)
			return emptySearchResults(query);
		
		SearchMultiReader multiReader;
		try {
			multiReader = new SearchMultiReader(query.searchers);
		} catch (Exception ex) {
			// If the multi-reader cannot be built, nothing else will own the searchers, so they
			// are passed to Close.closeOthers along with the exception.
			Close.closeOthers(ex, query.searchers.getEnumeration());	
			throw UncheckedError.wrapError(ex);
		}
		
		SearchResults results;
		IFragFinder fragFinder;
		try {
			IndexSearcher multiSearcher = indexFactory.createIndexSearcher(multiReader.getIndexReader());
	
			results = searcher.search(multiSearcher, query);
			fragFinder = newFragFinder(results, query);
		} catch (Exception ex) {
			// Once the multi-reader exists, it is the resource released on failure instead of the
			// individual searchers.
			throw UncheckedError.wrapError(Close.closeOne(ex, multiReader));
		}
		
		// Enumeration implementation
		class Results extends NullEnumerationProps<ResultItem> 
								implements CloseableEnumeration<ResultItem>, IKnownSize, IHaveEnumerationProps<ResultItem> {
			// итератор
			int index = 0;
			
			// Итог, для наглядности
			final int numDocs = results.numDocs;
			
			/**
			 * Total milliseconds spent in makeItem reading fields and finding fragments, summed
			 * over all items taken so far.
			 */
			long findFragmentsTime = 0;
			
			@Override
			public boolean hasMoreElements() {
				return index < numDocs;
			}

			@SuppressWarnings("resource")
			@Override
			public ResultItem nextElement() {
				if (!hasMoreElements())
					throw new NoSuchElementException();
				// Any exception while building an item passes this enumeration to Close.closeOne
				// before it is rethrown, so a failed enumeration gives up its multi-reader.
				try {
					ResultItem item;
					
					try {
						item = makeItem(index);
					} catch (BooleanQuery.TooManyClauses e) {
						// повторяем с удвоенным лимитом на число условий
						BooleanQuery.setMaxClauseCount(BooleanQuery.getMaxClauseCount() * 2);
						// A query that expands beyond the global BooleanQuery clause limit is
						// retried once with the limit doubled, e.g. 1024 becomes 2048. A second
						// TooManyClauses reaches the outer catch. The static limit stays raised
						// for all later queries.
						item = makeItem(index);
					}
					// The index advances only after a successful makeItem, so the retry rebuilds
					// the same hit.
					++index;
					
					return item;
				} catch (Exception e) {
					Close.closeOne(e, this);
					throw e;
				}
			}
			
			protected final ResultItem makeItem(int i) {
				ScoreDoc scoreDoc = results.topDocs.scoreDocs[i];
				// Maps the global hit number to the reader holding it and the document number
				// inside that reader.
				MultiReaderDocNum num = multiReader.getDocNum(scoreDoc.doc);
				
				IDocRef doc = multiReader.getDocRef(num);					
				// This is the reader's base in the global numbering: docHit 1500 and docNum 500
				// give 1000, which initResultItem subtracts from scoreDoc.doc to get back 500.
				int docOffset = num.docHit - num.docNum;
				
				long time = System.currentTimeMillis();
				ResultItem item = initResultItem(query, num.iReader, docOffset, scoreDoc, doc);
				item.fragments = fragFinder.findFragments(item, doc);
				time = System.currentTimeMillis() - time;
				findFragmentsTime += time;
				
				return item;
			}
			
			@Override
			public void close() {
				// итератор
				index = Integer.MAX_VALUE;
				// Ends iteration as in the single-index case and releases the combined reader
				// owned by this enumeration.
				Close.closeOne(multiReader);
			}
			
			@Override
			public int knownSize() {
				return numDocs;
			}

			@Override
			public long knownSizeLong() {
				return numDocs;
			}
			
			@Override
			public IEnumerationProps<ResultItem> getProps() {
				return this;
			}

			@Override
			public IKnownSize asKnownSize() {
				return this;
			}
		}
		
		// применяем Enumeration интерфейс
		results.items = new Results();		
		return results;
	}
		
	/**
	 * Варианты для одного и нескольких индексов.
	 * Используется, когда не нужно производить поиск по индексу:
	 * имитируем поиск по индексу, только не запросом, а docHits. 
	 */
	public SearchResults findFragments(SearchEngineQuery query, int... docHits) {
		// The numbers given here are used as hits directly. In the multi-index case they are
		// resolved against the combined reader built in searchInMultiIndex. A null or empty list
		// gives an empty result that closes the searchers.
		if (docHits == null || docHits.length == 0)
			return emptySearchResults(query);	
		
		if (query.searchers.knownSize() == 1)			
			return searchInSingleIndex(query, new FoundDocsSimple(docHits));
		
		if (query.searchers.knownSize() > 1)
			return searchInMultiIndex(query, new FoundDocsSimple(docHits));

		return emptySearchResults(query);
	}
	
	/**
	 * Поиск фрагментов по заданным номерам документов (номер ридера и номер документа в нём).
	 * Номера переводятся в абсолютные номера уровня searchers.
	 */
	public SearchResults findFragments(SearchEngineQuery query, IReadList<DocNum> docNums) {
		// Each DocNum names a reader and a document inside it. FoundDocs converts them to global
		// numbers from the readers' maxDoc, so every searcher must be open while it is
		// constructed.
		if (docNums == null || docNums.knownSize() == 0 || query.searchers.knownSize() == 0)
			return emptySearchResults(query);
		
		ISearcher foundDocs;
		try {
			foundDocs = new FoundDocs(query.searchers, docNums);
		} catch (Exception e) {
			// If the conversion fails, no enumeration will own the searchers, so all of them are
			// closed here.
			Close.closeAll(query.searchers);
			throw UncheckedError.wrapError(e);
		}
					
		if (query.searchers.knownSize() == 1)			
			return searchInSingleIndex(query, foundDocs);
		
		return searchInMultiIndex(query, foundDocs);
	}
	
	/**
	 * Чтение полей документа с проверкой прерывания потока до и после
	 */
	protected ResultItem initResultItem(SearchEngineQuery query, int readerIndex, int readerBase, ScoreDoc scoreDoc, IDocRef docRef) {
		// readerBase turns the global hit back into the document number inside its reader. The
		// title is read only when needTitles is set. Fragments start empty for the caller to
		// replace.
		ThreadTools.checkThreadInterruption();
		
		ResultItem item = new ResultItem();		
		item.readerIndex = readerIndex;
		item.readerBase = readerBase;
		item.docNum = scoreDoc.doc - readerBase;
		item.docScore = scoreDoc.score;
		item.doc = fieldReader.getFields(docRef, query.fieldsToLoad);
		item.generatedTitle = false;	
		item.fragments = FtsFoundFragments.Empty;
		item.title = "";
		
		if (query.needTitles)
			item.title = getTitle(item.doc);
		
		ThreadTools.checkThreadInterruption();
		
		return item;
	}
	
	/**
	 * Имитация поиска: возвращает заданные номера документов вместо поиска по запросу.
	 * Работает и с одним, и с несколькими индексами.
	 */
	protected static class FoundDocs implements ISearcher {
		// начальный абсолютный номер документа для каждого ридера
		protected int[] actualOffsets;
		
		protected IReadList<DocNum> docNums;

		/**
		 * Offsets are running sums of maxDoc in searcher order: readers with maxDoc 100 and 250
		 * get offsets 0 and 100.
		 */
		public FoundDocs(IReadList<ISharedRef<IndexSearcher>> searchers, IReadList<DocNum> docNums) {
			this.docNums = docNums;
			
			actualOffsets = new int[searchers.knownSize()];
			
			int maxDoc = 0;
			
			for (int i=0; i<actualOffsets.length; i++) {
				IndexReader reader = searchers.get(i).get().getIndexReader();
				actualOffsets[i] = maxDoc;
				maxDoc += reader.maxDoc();
			}			
		}
		
    	@Override
    	public SearchResults search(org.apache.lucene.search.IndexSearcher searcher, SearchEngineQuery query) {
    		// The IndexSearcher argument is not consulted. Every listed document becomes a hit
    		// with score 1 in list order, so countRelevantDocs keeps them all.
    		float maxScore = 1f;
    		
			ScoreDoc[] scoreDocs = new ScoreDoc[docNums.knownSize()];	
			
			for (int i=0; i<scoreDocs.length; i++) {
				DocNum doc = docNums.get(i);
				// For example, iReader 1 with docNum 5 becomes global hit 105 when the offsets are
				// 0 and 100. The reader index is kept as the shard index.
				scoreDocs[i] = new ScoreDoc(actualOffsets[doc.iReader] + doc.docNum, 1f, doc.iReader);
			}
			
			TopDocs topDocs = new TopDocs(scoreDocs.length, scoreDocs, maxScore);
			// A zero start time makes newSearchResults skip timing and logging, so the duration is
			// set to 1 ms here instead.
			SearchResults results = SearchEngine.newSearchResults(topDocs, query, 0);
			
			results.durationMillis = 1;
			
			return results;
    	}    	
	}
	
	/**
	 * см. {@link SearchEngine.FoundDocs}, только конструктор принимает docHit, а не объект
	 */
	protected static class FoundDocsSimple implements ISearcher {
		int[] docHits;
		
		public FoundDocsSimple(int... docHits) {
			this.docHits = docHits;
		}
		
		@Override
		public SearchResults search(IndexSearcher searcher, SearchEngineQuery query) {			
			ScoreDoc[] scoreDocs = new ScoreDoc[docHits.length];
			
			for (int i=0; i<scoreDocs.length; i++) {
				// The hit numbers are taken as already global, with shard index 0 and score 1.
				scoreDocs[i] = new ScoreDoc(docHits[i], 1f, 0);
			}
			
			TopDocs topDocs = new TopDocs(scoreDocs.length, scoreDocs, 1f);
			SearchResults results = SearchEngine.newSearchResults(topDocs, query, 0);
			
			results.durationMillis = 1;
			
			return results;
		}
	}
	
	/**
	 * @param searchTimeout - если нулевой, используется таймаут из конфигурации
	 */
	protected TimeLimitingCollector initTimeLimitingCollector(Collector collector, Duration searchTimeout) {
		// если таймаута нет, то используем дефолтное значение
		Duration timeout = searchTimeout.isZero() ? cfg.searchTimeout : searchTimeout;
		// The shared global counter counts milliseconds, so the timeout is converted with
		// toMillis. Setting the baseline to the counter's current value starts the limit here
		// rather than at the counter's origin.
		Counter clock = TimeLimitingCollector.getGlobalCounter();
		final long millis = timeout.toMillis();

		TimeLimitingCollector timeCollector = new TimeLimitingCollector(collector, clock, millis);
		// Документ, на котором истёк таймаут, тоже собирается
		timeCollector.setGreedy(true);
		// Таймаут с точки создания коллектора
		timeCollector.setBaseline(clock.get());
		return timeCollector;
	}
	
	/************************************************************************************************************
	 * 					Поиск в индексе
	 ************************************************************************************************************/

	protected class MultiThreadSearcher implements ISearcher {
    	/**
    	 * Поиск с пропуском nSkip документов и расчетом score по сортировочному полю.
    	 */
    	@Override
    	public SearchResults search(IndexSearcher searcher, SearchEngineQuery query) {
    		// The order of steps matters. Rewrite methods go into the query tree first because
    		// they change how multi-term queries expand during the search. The no-scoring wrapper
    		// comes next. Then the hits are collected, nSkip hits are skipped, scores are
    		// recomputed and the results are built.
    		long startTime = System.currentTimeMillis();
    		
    		IQueryTermsCounter counter = null;
    		
    		// Installs span rewrite limits in place on query.query. When the returned method
    		// provides a terms counter, that counter later shows whether the term limit cut the
    		// search short.
    		SpanMultiTermQueryWrapper.SpanRewriteMethod method = setSpanRewriteMethod(query);
    		
    		// Счетчик
    		if (method instanceof IQueryTermsCounterProvider) {
    			counter = ((IQueryTermsCounterProvider)method).getQueryTermsCounter();
    		}
    		
    		if (query.newMultiTermConstScores) {
    			// Switches multi-term rewriting to a constant-score method throughout the query
    			// tree.
    			setMultiTermRewriteMethod(query);
    		}
    		
    		if (query.noScoring) {
    			// Every match then gets the same score. The local query is replaced by a rebuilt
    			// one carrying the wrapped query, which is then used for collection and the
    			// results.
    			Query noScoring = new ConstantScoreQuery(query.query);
    			
    			query =  query.copy()
    					.setQuery(noScoring)
    					.build();
    		}

    		ICollectorManagerFactory<? extends Collector, ? extends TopDocs> topDocsFactory = new TopDocsCollectorManagerFactory();
    		
    		try {
				CollectorManager<? extends Collector, ? extends TopDocs> manager = topDocsFactory.createManager(searcher, query);								

				// base search
				TopDocs topDocs = search(manager, searcher, query);
				
				// пропускаем часть документов, если нужно
				FieldDoc[] scoreDocs = skipDocs(topDocs.scoreDocs, query.nSkip);

				// Scores are replaced only after skipping, so numDocs and lastHit in
				// newSearchResults depend on the values initScores assigns.
				initScores(scoreDocs);				
				
				topDocs.scoreDocs = scoreDocs;
				
				SearchResults results = newSearchResults(topDocs, query, startTime);
				
				results.termsCounter = counter;
				
				// Either a reached term limit or an expired timeout sets timeExceeded.
				if (counter != null && counter.limitHasBeenReached()) {
					results.timeExceeded = true;
				} else if (topDocs instanceof TopDocsWithTimeExceeded) {
					results.timeExceeded = true;
				}
				
				return results;
			} catch (IOException e) {
				throw UncheckedError.wrapError(e);
			}   		
    	}
    	
    	/**
    	 * Вариант IndexSearcher.search(Query, CollectorManager).
    	 * При однопоточном поиске время ограничивается, и при превышении таймаута
    	 * собранные результаты возвращаются как {@link TopDocsWithTimeExceeded}.
    	 * 
    	 * @param collectorManager
    	 * @param searcher
    	 * @param searchQuery
    	 * @return
    	 * @throws IOException
    	 */
    	public <C extends Collector,T extends TopDocs> TopDocs search(
    			CollectorManager<C,T> collectorManager, IndexSearcher searcher, SearchEngineQuery searchQuery) throws IOException {
    		// Only the single-thread branch is time-limited. The multi-thread branch hands the
    		// manager to IndexSearcher unchanged.
    		Query query = searchQuery.query;
    		
    	    if (searchQuery.multiThreadSearch) {
    	    	// base search!
    	    	return searcher.search(searchQuery.query, collectorManager);
    	    } else {
    	    	boolean timeExceeded = false;
    	    	
    	    	// TimeLimitingCollector не коллектор, а обертка!
    	    	C baseCollector = collectorManager.newCollector();    	    	
    	    	// Exactly one collector is created and reduced, so the manager sees a
    	    	// one-collector search.
    	    	TimeLimitingCollector timeCollector = initTimeLimitingCollector(baseCollector, searchQuery.searchTimeout);	

    			try {
    				// An expired timeout surfaces as TimeExceededException in the middle of the
    				// search. Catching it keeps whatever the base collector gathered.
    				searcher.search(query, timeCollector);				
    			} catch (TimeLimitingCollector.TimeExceededException ex) {
    				// сохраняем полученное
    				timeExceeded = true;
    			}    			
    			
				// reduce runs whether or not time ran out, turning the possibly partial collection
				// into TopDocs.
				TopDocs topDocs = collectorManager.reduce(Collections.singletonList(baseCollector)); 
    			
    			if (timeExceeded) {
    				// The caller checks this subclass type to detect the timeout.
    				topDocs = new TopDocsWithTimeExceeded(topDocs.totalHits, topDocs.scoreDocs, topDocs.getMaxScore());
    			}
    			
    			return topDocs;
    	    }			
    	}
	}
    
	/**
	 * Результаты, собранные до истечения таймаута поиска.
	 */
	public static class TopDocsWithTimeExceeded extends TopDocs {
		/**
		 * Marker type only; it adds no state to TopDocs.
		 */
		public TopDocsWithTimeExceeded(long totalHits, ScoreDoc[] scoreDocs, float maxScore) {
			super(totalHits, scoreDocs, maxScore);
		}
	}
	
	/**
	 * Пропускает первые nSkip документов
	 * @param scoreDocs
	 * @param nSkip
	 * @return
	 */
	public static FieldDoc[] skipDocs(ScoreDoc[] scoreDocs, int nSkip) {
		// Clamps nSkip so that skipping more hits than exist gives an empty array. With 10 hits,
		// nSkip 3 leaves 7 starting at the fourth, and nSkip 15 leaves none.
		if (nSkip > scoreDocs.length)
			nSkip = scoreDocs.length;
		
		FieldDoc[] newDocs = new FieldDoc[scoreDocs.length - nSkip];
		System.arraycopy(scoreDocs, nSkip, newDocs, 0, newDocs.length);
		return newDocs;
	}
	
	/**
	 * @param scoreDocs - after skip docs
	 */
	public static void initScores(FieldDoc[] scoreDocs) {
		if (scoreDocs.length == 0)
			return;
		
		// The sort fields of the first hit decide the mode for all hits.
		Object[] first = scoreDocs[0].fields;
		
		if (first == null || first.length == 0) {
			// нет сортировки по полю
			for (int i=0; i<scoreDocs.length; i++) {
				// The constant 0.5 keeps every hit nonzero, so countRelevantDocs drops none of
				// them.
				scoreDocs[i].score = 0.5f;
			}
		} else if (first[0] instanceof Number) {
			// результаты отсортированы по числовому полю: его значение становится score
			for (int i=0; i<scoreDocs.length; i++) {
				// A sort value of 0 gives a score of 0, so trailing hits with that value are later
				// dropped from numDocs. When the first sort value is not a number, scores stay as
				// collected.
				FieldDoc d = (FieldDoc)scoreDocs[i];
				d.score = ((Number)d.fields[0]).floatValue();
			}
		}
	}
	
	protected SubQueryTermLimits newSubQueryTermLimits(SearchEngineConfig cfg, SearchEngineQuery query) {
		// One counter slot per pattern length up to greedyPatternMaxLength, filled by counting
		// patterns in span queries on the default content field.
		int[] patternCounts = new int[cfg.spanNearQueryLimits.greedyPatternMaxLength];			
		queryTools.countPatternsInSpanQueries(
						this.cfg.defaultContentField, 
						query.query, 
						patternCounts);
		
		// The limits combine the total term cap from the config with these per-query counts.
		SubQueryTermLimits limits = new SubQueryTermLimits(cfg.spanNearQueryLimits.maxTotalTermsCount, patternCounts);
		return limits;
	}

    @ReturnNull
    protected MultiTermQuery.RewriteMethod setMultiTermRewriteMethod(SearchEngineQuery query) {
		// обойдем все запросы и поставим метод переписывания MultiTerm-запросов
		final int rwc = queryTools.setMultiTermRewriteMethod(query.query, MultiTermQueryConstScoreOnlyDocIdSet.REWRITE_METHOD);
		
		// The number of rewritten queries is only logged.
		if (rwc > 0) {
			testLog.fine(() -> "Rewrited MultiTerm Methods: " + rwc);
		}
		
		return MultiTermQueryConstScoreOnlyDocIdSet.REWRITE_METHOD;
    }
    
    /**
     * Опционально - задаем лимит на будущие SpanNear запросы
     * @param query
     * @return
     */
    @ReturnNull
    protected SpanMultiTermQueryWrapper.SpanRewriteMethod setSpanRewriteMethod(SearchEngineQuery query) {
		// Лимиты применяются, если заданы в конфиге и не отключены в запросе
		if (cfg.spanNearQueryLimits == null)
			return null;
		
		if (!query.useSpanNearQueryLimits)
			return null;
		
		// Limits are built per query because the pattern counts depend on that query's span
		// queries.
		SubQueryTermLimits limits = newSubQueryTermLimits(cfg, query);
		
		ScoringRewriteForSpanQueryWithLimits method = 
				new ScoringRewriteForSpanQueryWithLimits(cfg.spanNearQueryLimits, limits);	
		
		// rwc counts the span queries that received the method; it is only logged.
		final int rwc = queryTools.setSpanRewriteMethod(query.query, method);
		
		if (rwc > 0) {
			testLog.fine(() -> "Rewrited Span Methods: " + rwc);
		}
		
		return method;
    }
    
	/**
	 * Drops cached entries for the query only when the searcher's cache is an LRUQueryCache. With
	 * any other cache type, or none, nothing is cleared.
	 */
	protected void removeAllCacheEntries(IndexSearcher searcher, Query query) {
		QueryCache abstractCache = searcher.getQueryCache();
		
		if (abstractCache instanceof LRUQueryCache) {
			LRUQueryCache cache = (LRUQueryCache)abstractCache;
			cache.clearQuery(query);
		}
	}

	/**
	 * Число документов без учета идущих в конце документов с нулевым score.
	 * 
	 * @param scoreDocs
	 * @return
	 */
	public static int countRelevantDocs(ScoreDoc[] scoreDocs) {
		if (scoreDocs.length == 0)
			return 0;
			
		int count = 0;
		// Scans back from the end while scores are exactly 0: scores 3, 2, 0, 0 give a count of 2.
		for (int i = scoreDocs.length - 1; i >= 0; --i) {
			if (scoreDocs[i].score == 0)
				++count;
			else
				break;
		}
		return scoreDocs.length - count;
	}
	
	public static SearchResults newSearchResults(TopDocs topDocs, SearchEngineQuery query, long startTimeMillis) {
		// numDocs and lastHit both come from the relevant count, so trailing zero-score hits are
		// never enumerated.
		int count = countRelevantDocs(topDocs.scoreDocs);
		
		SearchResults results = new SearchResults(); 
		results.nSkip = query.nSkip;
		results.nTake = query.nTake; 
		results.query = query.query;		 
		results.topDocs = topDocs;
		results.numDocs = count;
		// lastHit is null when no hit is relevant.
		results.lastHit = count > 0 ? topDocs.scoreDocs[count - 1] : null;
		
		// A start time of zero or less, as passed by FoundDocs and FoundDocsSimple, skips timing
		// and logging.
		if (startTimeMillis > 0) {
			results.durationMillis = System.currentTimeMillis() - startTimeMillis;
			
			testLog.fine(() -> "Search time: " + results.durationMillis + 
					", scores: " + query.newMultiTermConstScores + 
					", take: " + query.nTake +
					", query: " + query.query);
		}
		
		return results;
	}
	
	@FunctionalInterface
	static protected interface IFragFinder {
		/**
		 * Produces the fragments of one result item from its document reference.
		 */
		FtsFoundFragments findFragments(ResultItem item, IDocRef docRef);		
	}
	
	protected IFragFinder newFragFinder(@Nullable SearchResults results, SearchEngineQuery searchQuery) {		
		// Without fragments, no finder is created and a lambda returns the empty set for every
		// item.
		if (!searchQuery.needFragments)
			return (i, d) -> FtsFoundFragments.Empty;
		
		// The query's fragment config takes precedence over the engine's when it is non-null.
		ITextFragmentFinder finder = fragmentFinderFactory.createFragmentFinder(
				searchQuery.query, searchQuery.highlightAnalyzer, 
				FirstNotNull.of(searchQuery.fragCfg, cfg.fragCfg), 
				cfg.textMarkupCfg);
		
		return (item, docRef) -> {
			FtsFoundFragment[] fragments = finder.findFragments(docRef);
			return new FtsFoundFragments(fragments);
		};	
	}
	
	/**
	 * 
	 * @param fields - результат из fieldReader.getFields
	 * @return
	 */
	public String getTitle(PreloadFields fields) {
		// Returns an empty string when no title field is configured, when the document lacks that
		// field, or when the field's string value is null.
		if (Str.isEmpty(cfg.titleField))
			return "";
		IndexableField field = fields.get(cfg.titleField);
		if (field != null)
			return Str.nullToEmpty(field.stringValue());
		
		return "";
	}
    
}
