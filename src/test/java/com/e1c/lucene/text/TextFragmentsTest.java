/*
 * Checks fragment search, highlighting and text matching without an index, using the Russian
 * analyzers. Queries are parsed with the query analyzer. Text is analyzed with the indexing
 * analyzer, so inflected forms in the text match the query words.
 */
package com.e1c.lucene.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.junit.Test;

import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.AnalyzerMap;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.lucene.query.parser.ManyFieldQueryParserProvider;
import com.e1c.lucene.search.TextQueryMatcher;
import com.e1c.lucene.text.api.ITextFragmentFinderEx;
import com.e1c.lucene.text.api.PresentableTextPart;

public class TextFragmentsTest {

	static final AnalyzerMap map = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
	static final Analyzer indexing = map.getDefaultAnalyzer(AnalyzerFlags.Indexing);
	static final Analyzer querying = map.getDefaultAnalyzer(AnalyzerFlags.Query);

	static Query parse(String text) {
		return new ManyFieldQueryParserProvider().getQueryParser(QueryParserParams.of(querying)).parseQuery(text).resultQuery;
	}

	@Test
	public void findsTheBestFragmentAndMarksItsWords() {
		FragmentConfig cfg = new FragmentConfig();
		cfg.fragmentSize = 40;
		// One fragment only, with the html encoder, so marks are <b> tags and the ampersand
		// becomes &amp;.
		cfg.maxNumFragments = 1;
		cfg.encoder = "html";
		String text = "Первое предложение здесь без слова. Второе про товары & склады. Третье про другое.";
		ITextFragmentFinderEx finder = (ITextFragmentFinderEx) new TextFragmentFinderFactory()
				.createFragmentFinder(parse("товары"), indexing, cfg, new TextMarkupConfig());
		FtsFoundFragment[] found = finder.findFragments(new PresentableTextPart(text, -1));
		assertEquals(1, found.length);
		assertEquals("Первое предложение здесь без слова. Второе про <b>товары</b> &amp; склады. Третье про другое.", found[0].textPiece);
		assertEquals(34, found[0].fragStart);
		// tokens holds the text's words that matched the query, in their form as written.
		assertArrayEquals(new String[] { "товары" }, found[0].tokens);
		assertEquals("предложение про товары и склады.", ((TextSentenceFragment) TextSentenceFragment.Instance)
				.findFragment("Первое предложение здесь. Второе предложение про товары и склады. Третье.", 30, 40).toString());
	}

	@Test
	public void highlightsQueryWordsInPieces() {
		String[][] marked = new TextHighlighter(indexing).highlightPieces(parse("товары склад"), List.of("Остатки товаров на складе", "Ничего"));
		// Each piece gets the words that matched, as written in it. A piece without matches gets
		// an empty array.
		assertArrayEquals(new String[][] { { "товаров", "складе" }, {} }, marked);
	}

	@Test
	public void matchesTextAgainstQueryWithoutIndex() {
		// Checks a query against a title and a text without an index: a word matches in either
		// one. "-заголовок" rejects the pair because the title has that word, even though "товары"
		// matches the text.
		TextQueryMatcher matcher = new TextQueryMatcher(new ManyFieldQueryParserProvider(), querying, indexing);
		assertTrue(matcher.queryIsMatchTheText("товары", "Заголовок", "Много товаров"));
		assertTrue(matcher.queryIsMatchTheText("заголовок", "Заголовок", "Много товаров"));
		assertFalse(matcher.queryIsMatchTheText("услуги", "Заголовок", "Много товаров"));
		assertFalse(matcher.queryIsMatchTheText("товары -заголовок", "Заголовок", "Много товаров"));
	}
}
