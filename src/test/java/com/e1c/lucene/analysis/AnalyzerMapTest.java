/*
 * Runs sample texts through analyzers built by AnalyzerMap and CustomAnalyzer, and through single
 * filters, then checks the terms, position increments and offsets that come out, plus term reading
 * and token classification. The helper tokens drains a TokenStream into strings of the form
 * term/increment/start-end, and terms cuts those down to the bare term, so each assertion compares
 * one whole list against the expected output in order.
 */
package com.e1c.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.pattern.PatternTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.junit.Test;

import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.fts.api.text.TokenFlags;
import com.e1c.lucene.analysis.tokenizers.Decompose1cTokenizers;
import com.e1c.lucene.analysis.tokenizers.INestedTokensListFactory;
import com.e1c.lucene.analysis.tokenizers.NestedTokensConfig;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;
import com.e1c.lucene.analysis.tokenizers.TokenNestedPattern;
import com.e1c.lucene.analysis.tokenizers.appenders.OnlyNestedTokensAppender;
import com.e1c.lucene.text.TermReader;
import com.e1c.lucene.text.TokenAnalyzer;

public class AnalyzerMapTest {

	/**
	 * Keeps the text before the first '/', so "товар/1/0-6" becomes "товар"; every analyzer here
	 * is asked for the field "content".
	 */
	static List<String> terms(Analyzer analyzer, String text) throws Exception {
		List<String> got = new ArrayList<>();
		for (String token : tokens(analyzer.tokenStream("content", text)))
			got.add(token.substring(0, token.indexOf('/')));
		return got;
	}

	/** Each token as term/position increment/start-end offsets. */
	static List<String> tokens(TokenStream ts) throws Exception {
		List<String> got = new ArrayList<>();
		// The resource form closes the stream even when an assertion or analysis error escapes,
		// which a reused analyzer chain needs before its next tokenStream call.
		try (ts) {
			// Attributes are added before reset and read in place after each incrementToken, since
			// the stream refills the same attribute objects for every token.
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			PositionIncrementAttribute posInc = ts.addAttribute(PositionIncrementAttribute.class);
			OffsetAttribute offset = ts.addAttribute(OffsetAttribute.class);
			// reset must come before the first incrementToken and end after the last, as the
			// TokenStream contract requires.
			ts.reset();
			while ( ts.incrementToken() )
				got.add(term + "/" + posInc.getPositionIncrement() + "/" + offset.startOffset() + "-" + offset.endOffset());
			ts.end();
		}
		return got;
	}

	@Test
	public void stemsDropsStopWordsAndKeepsOriginalsPerPurpose() throws Exception {
		// Each purpose gives a different chain for the same text: Indexing stems and drops the
		// stop word "и", StrictIndexing keeps every word form, StrictAndStemIndexing emits the
		// stem and then the original form of each word, and Query reduces "товарами" to "товар".
		AnalyzerMap map = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
		assertEquals(Arrays.asList("товар", "склад"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.Indexing), "Товары и склады"));
		assertEquals(Arrays.asList("товары", "и", "склады"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.StrictIndexing), "Товары и склады"));
		assertEquals(Arrays.asList("товар", "товары", "склад", "склады"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.StrictAndStemIndexing), "Товары склады"));
		assertEquals(Arrays.asList("товар"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.Query), "товарами"));
	}

	@Test
	public void decomposesIdentifiersInEnglish() throws Exception {
		AnalyzerMap map = new AnalyzerMap(LangCode.of("en"), LangCode.of("en"));
		// The stop words The, and, of are dropped, running and dogs are stemmed, and GetValue
		// comes out as one lower-cased stemmed term, getvalu, not as separate parts.
		assertEquals(Arrays.asList("run", "dog", "cat", "getvalu"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.Indexing), "The running dogs and cats of GetValue"));
	}

	@Test(expected = ObjectNotFoundException.class)
	public void otherLanguageThanTheDefaultsIsNotFound() {
		// The map was built with ru for both arguments, so a request for en throws.
		new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru")).getAnalyzer(LangCode.of("en"), AnalyzerFlags.Query);
	}

	@Test
	public void decomposesIdentifiersIntoNestedTokens() throws Exception {
		Analyzer std = new AnalyzerMap(AnalyzerFactory1c_DecomposeStd.class, LangCode.of("ru"), LangCode.of("ru"))
				.getDefaultAnalyzer(AnalyzerFlags.StrictIndexing);
		// The whole identifier takes a new position with offsets 0-18, its parts follow at
		// increment 0 and so share that position, with their own offsets 0-10 and 10-18; the word
		// after the dot starts at offset 19.
		assertEquals(Arrays.asList("справочникменеджер/1/0-18", "справочник/0/0-10", "менеджер/0/10-18", "номенклатура/1/19-31"),
				tokens(std.tokenStream("content", "СправочникМенеджер.Номенклатура")));
		// The split falls at the letter-to-digit boundary: ИНН covers 0-3 and the digits 3-13.
		assertEquals(Arrays.asList("инн7701234567/1/0-13", "инн/0/0-3", "7701234567/0/3-13"),
				tokens(std.tokenStream("content", "ИНН7701234567")));
		// A separator that ends the text is no number of its own.
		assertEquals(Arrays.asList("товары/1/0-6", "склады/1/8-14"), tokens(std.tokenStream("content", "Товары (склады).")));
		Analyzer bySuffixes = new AnalyzerMap(AnalyzerFactory1c_DecomposeBySuffixes.class, LangCode.of("ru"), LangCode.of("ru"))
				.getDefaultAnalyzer(AnalyzerFlags.StrictIndexing);
		// This variant emits the whole word and then each suffix starting at an inner capital,
		// ДваТри at 4-10 and Три at 7-10, but not the leading part Один.
		assertEquals(Arrays.asList("одиндватри/1/0-10", "дватри/0/4-10", "три/0/7-10"),
				tokens(bySuffixes.tokenStream("content", "ОдинДваТри")));
		// Hyphens between digits split the date into three tokens, each at a new position.
		assertEquals(Arrays.asList("2024/1/0-4", "01/1/5-7", "15/1/8-10"), tokens(bySuffixes.tokenStream("content", "2024-01-15")));
		// A signed exponent stays in its number.
		assertEquals(Arrays.asList("1.5e+10/1/0-7", "5e+10/0/2-7", "10/0/5-7", "м/1/8-9"), tokens(bySuffixes.tokenStream("content", "1.5e+10 м")));
	}

	@Test
	public void buildersKeepEverySetting() {
		INestedTokensListFactory lists = NestedTokensList::new;
		// The config goes through build, copy and a second build with forQuery set, and the checks
		// below expect the result to keep both earlier settings.
		NestedTokensConfig variant = NestedTokensConfig.builder(Decompose1cTokenizers.getTokenScannerFactory())
				.maxNestedTokensInGroup(3).listFactory(lists).build().copy().forQuery(true).build();
		assertEquals(3, variant.maxNestedTokensInGroup);
		assertSame(lists, variant.listFactory);
		assertSame(OnlyNestedTokensAppender.Instance, TokenNestedPattern.builder().pattern(Pattern.compile("\\w+"))
				.tokensAppender(OnlyNestedTokensAppender.Instance).build().tokensAppender);
	}

	@Test
	public void keepsStopWordsGluedToTheNextToken() throws Exception {
		PatternTokenizer tokenizer = new PatternTokenizer(Pattern.compile("\\p{L}+|\\d+"), 0);
		tokenizer.setReader(new StringReader("и123 и склад"));
		// PatternTokenizer gives и (0-1), 123 (1-4), и (5-6) and склад (7-12). The first и ends
		// where 123 starts, so it is kept; the free-standing и is dropped and its position moves
		// onto склад, whose increment becomes 2.
		assertEquals(Arrays.asList("и/1/0-1", "123/1/1-4", "склад/2/7-12"), tokens(new UngluedStopFilterEx(
				new LookAheadTokenFilter(tokenizer), new CharArraySet(Arrays.asList("и"), false))));
		// A reused chain must not replay a token buffered from the text read before.
		AnalyzerParams params = new AnalyzerParams();
		params.tokenizer = field -> new PatternTokenizer(Pattern.compile("\\p{L}+"), 0);
		params.stopWords = field -> new CharArraySet(Arrays.asList("и"), false);
		TermReader reader = new TermReader(new CustomAnalyzer(params));
		// getFirstTerm stops after первое, leaving второе and третье unread in the chain.
		assertEquals("первое", reader.getFirstTerm("первое второе третье", "content").toString());
		assertEquals("[новый, текст]", reader.getTerms("новый текст", "content").toString());
		// A chain that keeps case normalizes wildcard and prefix terms the same way.
		params.lowerCaseFilter = (s, field) -> s;
		// The identity function replaces lowering case, and a new CustomAnalyzer is built so the
		// check runs on a chain made with the changed params.
		assertEquals("ТоВар", new CustomAnalyzer(params).normalize("content", "ТоВар").utf8ToString());
	}

	@Test
	public void readsTermsAndClassifiesTokens() {
		TermReader reader = new TermReader(new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru")).getDefaultAnalyzer(AnalyzerFlags.Indexing));
		// The stop word на is dropped and both remaining words are stemmed.
		assertEquals("[товар, склад]", reader.getTerms("Товары на складах", "content").toString());
		TokenAnalyzer analyzer = new TokenAnalyzer();
		// The class follows the token's shape: a trailing * means prefix, ? a wildcard, all
		// capitals an abbreviation, digits with a dot a number, and an empty token None.
		assertEquals(TokenFlags.Prefix, analyzer.analyseToken("товар*"));
		assertEquals(TokenFlags.Wildcard, analyzer.analyseToken("т?вар"));
		assertEquals(TokenFlags.Abbr, analyzer.analyseToken("НДС"));
		assertEquals(TokenFlags.Number, analyzer.analyseToken("12.5"));
		assertEquals(TokenFlags.Word, analyzer.analyseToken("Слово"));
		assertEquals(TokenFlags.None, analyzer.analyseToken(""));
	}
}
