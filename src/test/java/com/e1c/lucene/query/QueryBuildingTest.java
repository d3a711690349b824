/*
 * Checks query building on top of the Russian stemming analyzers: the many-field parser,
 * QueryFactory's logic, span, range and set queries, the synonym dictionary and its expansion of
 * boolean queries, and QueryTools for collecting terms and fields. Results are compared as
 * toString text, so each assertion pins both the query structure and the stemmed terms it holds.
 */
package com.e1c.lucene.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.junit.Test;

import com.e1c.base.RangeType;
import com.e1c.base.exception.ParseException;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.AnalyzerMap;
import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.lucene.query.parser.ManyFieldQueryParserProvider;
import com.e1c.lucene.text.TermReader;

public class QueryBuildingTest {

	static final AnalyzerMap map = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
	/**
	 * The factory gets no first argument, this stemming analyzer and the StrictQuery analyzer.
	 */
	static final Analyzer stem = map.getDefaultAnalyzer(AnalyzerFlags.StemQuery);
	static final QueryFactory factory = new QueryFactory(null, stem, map.getDefaultAnalyzer(AnalyzerFlags.StrictQuery));

	static WordSynonymsMap synonyms() {
		WordSynonymsMap dict = new WordSynonymsMap(new TermReader(stem));
		// One group joins three entries, one of them two words long; its keys go through the
		// stemming analyzer, so the group prints as stems.
		dict.joinSynonyms("склад", "хранилище", "место хранения");
		return dict;
	}

	@Test
	public void parsesOverContentAndTitleAndReportsSyntaxErrors() {
		IQueryParser parser = new ManyFieldQueryParserProvider().getQueryParser(QueryParserParams.of(stem));
		// Each word becomes a choice between content and title, and all words are required.
		assertEquals("+(content:товар title:товар) +(content:хран title:хран)",
				parser.parseQuery("товары хранит").resultQuery.toString());
		try {
			parser.parseQuery("товары AND (");
			throw new AssertionError("no ParseException");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void buildsLogicQueriesFromTerms() {
		// The stop word на disappears, and the two remaining stems become ordered prefix spans
		// with slop 1.
		assertEquals("spanNear([SpanMultiTermQueryWrapper(content:товар*), SpanMultiTermQueryWrapper(content:склад*)], 1, true)",
				factory.phraseToQuery("content", "товары на складе").toString());
		Query a = factory.newTermQuery("content", "a"), b = factory.newTermQuery("content", "b");
		// The negated clause turns into a prohibited clause of the required conjunction rather
		// than a sub-query of its own.
		assertEquals("+content:a -content:b", factory.combineMustQueries(a, factory.mustNot(b)).toString());
		assertEquals("content:a content:b", factory.combineShouldQueries(a, b).toString());
		assertEquals("spanNear([content:a, content:b], 2, true)", factory.newSpanNearQuery(2, a, b).toString());
		// A skipped first position keeps the term after it; an exclusive upper bound steps down.
		assertEquals("spanNear([SpanMultiTermQueryWrapper(content:a*), SpanMultiTermQueryWrapper(content:b*)], 0, true)",
				factory.phraseToSpanNearPrefixes("content", Arrays.asList(null, "a", "b"), 0).toString());
		// Each dimension's exclusive upper bound drops by one: 5 to 4 and 10 to 9.
		assertEquals("n:[1 TO 4],[1 TO 9]", factory.newRangeQuery("n", new Object[] { 1, 1 }, new Object[] { 5, 10 }, RangeType.InclusiveExclusive).toString());
	}

	@Test
	public void combinesNegationsEmptiesAndMixedBounds() {
		Query a = factory.newTermQuery("content", "a"), b = factory.newTermQuery("content", "b");
		// Negating a negated list gives back the plain disjunction of a and b.
		assertEquals("content:a content:b", factory.mustNot(factory.mustNot(Arrays.asList(a, b))).toString());
		// Inside a conjunction the negated list becomes all documents minus a and b, as a required
		// sub-query.
		assertEquals("+content:a +(+*:* -content:a -content:b)", factory.combineMustQueries(a, factory.mustNot(Arrays.asList(a, b))).toString());
		assertEquals("#content:a #(+*:* -content:b)", factory.newBooleanQuery(Occur.FILTER, Arrays.asList(a, factory.mustNot(b))).toString());
		// An empty query combined with null gives back the same EmptyQuery instance.
		assertSame(EmptyQuery.Instance, factory.combineMustQueries(EmptyQuery.Instance, null));
		// A short and an int bound still build one range.
		assertEquals("n:[1 TO 5]", factory.newRangeQuery("n", (short) 1, 5, RangeType.InclusiveInclusive).toString());
		// A UUID range may be open on either side.
		assertEquals("g:[[0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0] TO [0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1]]",
				factory.newRangeQuery("g", null, new UUID(0, 1), RangeType.InclusiveInclusive).toString());
		// Above, the null lower bound became the lowest sixteen-byte value; here the null upper
		// bound becomes the highest.
		assertEquals("g:[[0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1] TO [ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff]]",
				factory.newRangeQuery("g", new UUID(0, 1), null, RangeType.InclusiveInclusive).toString());
	}

	@Test
	public void dictionaryFindsGroupsByAnyFormAndByKeyPart() {
		WordSynonymsMap dict = synonyms();
		String group = "[склад, хранилищ, мест хранен]";
		assertEquals(group, dict.findSynonyms(dict.getNormalizedKey("складами")).toString());
		assertEquals(group, dict.findSynonyms(dict.getNormalizedKey("места хранения")).toString());
		// Only part of the longer phrase, место хранения, is a key, and the search by key part
		// still finds its group.
		assertEquals(group, dict.findSynonymsByKeyPart(dict.getNormalizedKey("большое место хранения товаров"), 1, 1).toString());
		// A word in no group gives null.
		assertNull(dict.findSynonyms(dict.getNormalizedKey("товар")));
	}

	@Test
	public void expandsTermsWithSynonyms() {
		WordSynonymsMap dict = synonyms();
		BooleanQuery query = new BooleanQuery.Builder()
				.add(new TermQuery(new Term("content", "товар")), Occur.MUST)
				.add(new TermQuery(new Term("content", "склад")), Occur.MUST).build();
		// The clause склад becomes a choice between itself boosted to 100 and its synonyms: the
		// one-word synonym as a prefix and the two-word one as an ordered span of prefixes with
		// slop 0; товар has no group and is kept.
		assertEquals("+content:товар +((content:склад)^100.0 (content:хранилищ* "
				+ "spanNear([SpanMultiTermQueryWrapper(content:мест*), SpanMultiTermQueryWrapper(content:хранен*)], 0, true)))",
				new SynonymQueryFactory(factory, () -> dict).combineBooleanQueryWithSynonyms(query, 1, factory.opt()).toString());
	}

	@Test
	public void collectsAndReplacesFieldsAndTerms() {
		IQueryParser parser = new ManyFieldQueryParserProvider().getQueryParser(QueryParserParams.of(stem));
		Query query = parser.parseQuery("склад* \"место хранения\" -title:архив").resultQuery;
		QueryTools tools = new QueryTools();
		assertEquals(Set.of("content", "title"), tools.getFields(query));
		TermCollector collector = tools.newTermCollector();
		collector.addTerms(query);
		// Terms come in query order, stemmed, the prohibited one included.
		assertEquals(Arrays.asList("склад", "мест", "хранен", "арх"), collector.copyTerms());
		collector.addTerms(TermRangeQuery.newStringRange("content", "я", null, true, true));
		// The range query adds its lower bound я; the open upper bound adds nothing.
		assertEquals(Arrays.asList("склад", "мест", "хранен", "арх", "я"), collector.copyTerms());
		assertEquals(Set.of("content", "caption"), tools.getFields(tools.replaceField(query, f -> f.equals("title") ? "caption" : f)));
		// Exact typed queries on one field fold into a set query, which moves to another field too.
		Query prices = factory.combineShouldQueries(factory.newExactQuery("price", 300), factory.newExactQuery("price", 10));
		// The values come out sorted, 10 before 300, though 300 was added first.
		assertEquals("cost:{[10] [300]}", tools.replaceField(prices, f -> "cost").toString());
		// A mapping that changes no field returns the very same query object.
		assertSame(prices, tools.replaceField(prices, f -> f));
	}
}
