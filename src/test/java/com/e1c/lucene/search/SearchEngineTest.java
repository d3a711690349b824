/*
 * Runs one search engine over two temporary Lucene indexes, built once before all tests and closed
 * after them, and checks paging, scoring, fragments, term limits, term statistics and visited-page
 * bookkeeping. The analyzer map, parser and engine are static and shared by every test. The query
 * helper aims each search at both indexes and loads titles and contents. The read helper drains
 * and closes the results. Several tests then check that no index reference is left open.
 */
package com.e1c.lucene.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.e1c.base.locale.LangCode;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.LineList;
import com.e1c.fts.api.core.IFtsIndex;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.AnalyzerMap;
import com.e1c.lucene.index.IndexEngine;
import com.e1c.lucene.index.IndexEngineConfig;
import com.e1c.lucene.index.LuceneIndexFactory;
import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.lucene.query.parser.ManyFieldQueryParserProvider;
import com.e1c.lucene.search.api.ResultItem;
import com.e1c.lucene.search.api.SearchResults;
import com.e1c.lucene.search.engine.SearchEngine;
import com.e1c.lucene.search.engine.SearchEngineConfig;
import com.e1c.lucene.search.engine.SearchEngineQuery;
import com.e1c.lucene.search.rewriters.MultiTermQueryLimits;
import com.e1c.lucene.query.QueryFactory;
import com.e1c.lucene.search.stats.FtsTermStatistics;
import com.e1c.lucene.text.FragmentConfig;
import com.e1c.lucene.text.TextFragmentFinderFactory;

public class SearchEngineTest {

	static final AnalyzerMap map = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
	static final LuceneIndexFactory factory = new LuceneIndexFactory(() -> map);
	static final IQueryParser parser = new ManyFieldQueryParserProvider()
			.getQueryParser(QueryParserParams.of(map.getDefaultAnalyzer(AnalyzerFlags.Query)));
	static final SearchEngine engine = new SearchEngine(new SearchEngineConfig(), new TextFragmentFinderFactory(), factory);
	/**
	 * Filled only in index(); no test adds to them, so the tests can run in any order.
	 */
	static IndexEngine first, second;

	static Document doc(String title, String content) {
		Document doc = new Document();
		doc.add(new TextField("title", title, Field.Store.YES));
		doc.add(new TextField("content", content, Field.Store.YES));
		return doc;
	}

	@BeforeClass
	public static void index() throws Exception {
		first = new IndexEngine(Files.createTempDirectory("first").toString(), new IndexEngineConfig(), factory);
		second = new IndexEngine(Files.createTempDirectory("second").toString(), new IndexEngineConfig(), factory);
		// Three documents across both indexes contain an inflected form of the word being
		// searched, so "товары" finds 3. The ampersand and tag here check that the html encoder
		// escapes them.
		first.addDocument(doc("Регистр", "Регистр накопления хранит остатки товаров на складах. Знаки & <тег>."));
		first.addDocument(doc("Справочник", "Справочник товаров."));
		second.addDocument(doc("Документ", "Документ оформляет продажу товаров со склада."));
		second.addDocument(doc("Отчет", "Отчет про услуги."));
	}

	@AfterClass
	public static void close() {
		first.close();
		second.close();
	}

	static SearchEngineQuery.Builder query(String text) {
		// A null text gives a null query, which noScoringAndEmptyQueries expects to match nothing.
		Query query = text == null ? null : parser.parseQuery(text).resultQuery;
		// The highlight analyzer is the indexing one, so inflected forms in the stored text are
		// marked.
		return SearchEngineQuery.builder().setIndices(first, second).setQuery(query).setSkipTake(0, 10)
				.setFieldsToLoad(Set.of("title", "content")).setHighlightAnalyzer(map.getDefaultAnalyzer(AnalyzerFlags.Indexing));
	}

	/**
	 * Each line is "readerIndex:docNum title | first fragment", where readerIndex is the index's
	 * position in setIndices, 0 for first and 1 for second. The try block closes the results even
	 * if enumerating fails.
	 */
	static List<String> read(SearchResults results) {
		List<String> got = new ArrayList<>();
		try (results) {
			while (results.items.hasMoreElements()) {
				ResultItem item = results.items.nextElement();
				got.add(item.readerIndex + ":" + item.docNum + " " + item.title
						+ (item.fragments.fragments.length > 0 ? " | " + item.fragments.fragments[0].textPiece : ""));
			}
		}
		return got;
	}

	@Test
	public void searchesSeveralIndexesPageByPage() {
		FragmentConfig html = new FragmentConfig();
		html.encoder = "html";
		SearchEngineQuery.Builder builder = query("товары").setNeedTitles(true).setNeedFragments(true).setFragmentConfig(html)
				.setSearchTimeout(Duration.ofSeconds(5));
		// Take 2 of 3 hits: totalHits still counts all 3, while only two items come back. The
		// third hit, Регистр, is left for the page that skips 2.
		SearchResults page = engine.search(builder.setSkipTake(0, 2).build());
		assertEquals(3, page.topDocs.totalHits);
		assertEquals(List.of("0:1 Справочник | Справочник <b>товаров</b>.",
				"1:0 Документ | Документ оформляет продажу <b>товаров</b> со склада."), read(page));
		assertEquals(List.of("0:0 Регистр | Регистр накопления хранит остатки <b>товаров</b> на складах. Знаки &amp; &lt;тег&gt;."),
				read(engine.search(builder.setSkipTake(2, 2).build())));
		// The next page also starts after the last hit of the one before.
		SearchEngineQuery next = new SearchEngineQuery.Builder(builder.setSkipTake(0, 2).setNeedFragments(false).build()) {{ after = page.topDocs.scoreDocs[1]; }}.build();
		// Paging after the second hit of the first page gives the third hit. With fragments turned
		// off, the line has only the title.
		assertEquals(List.of("0:0 Регистр"), read(engine.search(next)));
		// Reading closes every result, so all references the searches opened must be released by
		// now.
		assertEquals(0, first.openedRefsCount() + second.openedRefsCount());
	}

	@Test
	public void noScoringAndEmptyQueries() {
		// With no scoring, every hit gets the score 1.0.
		SearchResults all = engine.search(query("товары").setNoScoring(true).build());
		assertEquals(3, all.numDocs);
		assertEquals(1.0f, all.topDocs.scoreDocs[0].score, 0f);
		// Read only to close the results before the reference count is checked.
		read(all);
		SearchResults none = engine.search(query(null).build());
		assertEquals(0, none.numDocs);
		assertFalse(none.items.hasMoreElements());
		assertEquals(0, first.openedRefsCount() + second.openedRefsCount());
	}

	@Test
	public void findsFragmentsOfGivenDocuments() {
		assertEquals(List.of("1:0 Документ | Документ оформляет продажу товаров со <b>склада</b>."),
				read(engine.findFragments(query("склад").setNeedFragments(true).build(), 2)));
	}

	@Test
	public void limitsTheTermsOfPrefixesInPhrases() throws Exception {
		try (IndexEngine index = new IndexEngine(Files.createTempDirectory("limits").toString(), new IndexEngineConfig(), factory)) {
			// Five words share the prefix "товар", so the prefix in the phrase below can expand to
			// five terms.
			for (String word : new String[] { "товар", "товарный", "товарищ", "товаровед", "товарооборот" })
				index.addDocument(doc(word, word + " на складе"));
			SearchEngineConfig cfg = new SearchEngineConfig();
			cfg.spanNearQueryLimits = new MultiTermQueryLimits();
			// Capping the expanded terms at 2 leaves two documents. The results then report
			// timeExceeded, as the second search asserts.
			cfg.spanNearQueryLimits.maxTotalTermsCount = 2;
			QueryFactory queryFactory = new QueryFactory(null, map.getDefaultAnalyzer(AnalyzerFlags.StemQuery), map.getDefaultAnalyzer(AnalyzerFlags.StrictQuery));
			SearchEngineQuery.Builder builder = SearchEngineQuery.builder().setIndices(index).setSkipTake(0, 10)
					.setQuery(queryFactory.phraseToQuery("content", "товар* на складе"))
					.setFieldsToLoad(Set.of("title")).setHighlightAnalyzer(map.getDefaultAnalyzer(AnalyzerFlags.Indexing));
			SearchEngine limited = new SearchEngine(cfg, new TextFragmentFinderFactory(), factory);
			try (SearchResults all = limited.search(builder.setUseSpanNearQueryLimits(false).build())) {
				assertEquals(5, all.numDocs);
			}
			try (SearchResults cut = limited.search(builder.setUseSpanNearQueryLimits(true).build())) {
				assertEquals(2, cut.numDocs);
				assertTrue(cut.timeExceeded);
			}
		}
	}

	@Test
	public void countsHighFrequencyTerms() {
		LineList<IFtsIndex> indices = new LineList<>();
		indices.add(first);
		indices.add(second);
		// The two most frequent content terms over both indexes. The stem "товар" comes first,
		// being in 3 documents.
		FtsHighFreqTerms stats = new FtsTermStatistics().getHighFreqTerms(2, "content", "db", indices);
		assertEquals(2, stats.terms.length);
		assertEquals("товар", stats.terms[0].term);
		assertEquals(3, stats.terms[0].docFreq);
		assertEquals(2, stats.indices.length);
		assertEquals(0, first.openedRefsCount() + second.openedRefsCount());
	}

	@Test
	public void remembersVisitedPagesInOrder() {
		VisitedPages pages = new VisitedPages();
		// Each page is given as skip, take and its last hit.
		pages.addNextPage(0, 10, new ScoreDoc(9, 1f));
		pages.addNextPage(10, 10, new ScoreDoc(19, 1f));
		pages.addNextPage(15, 5, new ScoreDoc(14, 1f));
		// After the page at 15 is added, two pages remain, at 0 and at 15; the page at 10 is gone.
		assertEquals(2, pages.size());
		// findLastPage(n) returns the last page ending at or before n. For 15, page 0–10 qualifies
		// but 15–20 does not. For 30 it is 15–20, and for 5 no page ends in time, giving null.
		assertEquals(0, pages.findLastPage(15).skip);
		assertEquals(15, pages.findLastPage(30).skip);
		assertNull(pages.findLastPage(5));
	}
}
