package com.e1c.lucene.analysis;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.junit.Test;

import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;

public class AnalyzerMapTest {

	static List<String> terms(Analyzer analyzer, String text) throws Exception {
		List<String> got = new ArrayList<>();
		try (TokenStream ts = analyzer.tokenStream("content", text)) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			ts.reset();
			while ( ts.incrementToken() ) got.add(term.toString());
			ts.end();
		}
		return got;
	}

	@Test
	public void stemsDropsStopWordsAndKeepsOriginalsPerPurpose() throws Exception {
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
		assertEquals(Arrays.asList("run", "dog", "cat", "getvalu"),
				terms(map.getDefaultAnalyzer(AnalyzerFlags.Indexing), "The running dogs and cats of GetValue"));
	}

	@Test(expected = ObjectNotFoundException.class)
	public void otherLanguageThanTheDefaultsIsNotFound() {
		new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru")).getAnalyzer(LangCode.of("en"), AnalyzerFlags.Query);
	}
}
