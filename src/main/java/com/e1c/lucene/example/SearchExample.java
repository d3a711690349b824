/*
 * Example caller of the library: indexes a few documents into the folder given first on the
 * command line, then searches them with the query given next and prints each hit's title and its
 * highlighted fragments. A query with a syntax error prints the error and exits with code 2.
 */
package com.e1c.lucene.example;

import com.e1c.base.exception.ParseException;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.core.IFtsIndexSchemas;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.model.FtsType;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.AnalyzerMap;
import com.e1c.lucene.convert.ConvertersFinder;
import com.e1c.lucene.convert.FtsFieldConvertersProvider;
import com.e1c.lucene.convert.map.FtsAttrToFieldConverters;
import com.e1c.lucene.convert.query.QueryAdjuster;
import com.e1c.lucene.index.IndexEngine;
import com.e1c.lucene.index.IndexEngineConfig;
import com.e1c.lucene.index.LuceneIndexFactory;
import com.e1c.lucene.query.QueryFactory;
import com.e1c.lucene.query.SynonymQueryFactory;
import com.e1c.lucene.query.WordSynonymsMap;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.lucene.query.parser.ManyFieldQueryParserProvider;
import com.e1c.lucene.search.api.ResultItem;
import com.e1c.lucene.search.api.SearchResults;
import com.e1c.lucene.search.engine.SearchEngine;
import com.e1c.lucene.search.engine.SearchEngineConfig;
import com.e1c.lucene.search.engine.SearchEngineQuery;
import com.e1c.lucene.text.TermReader;
import com.e1c.lucene.text.TextFragmentFinderFactory;

import java.util.Date;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class SearchExample {

	/**
	 * Each row holds title, content, an integer price and an ISO-8601 instant string;
	 * indexDocuments reads the columns by position and casts them, so a row with its columns out
	 * of order fails with ClassCastException or a parse error.
	 */
	static final Object[][] DOCS = {
		{ "Регистр накопления ОстаткиТоваров", "Регистр накопления хранит остатки товаров на складах.", 10, "2024-01-15T10:00:00Z" },
		{ "Документ ПродажаТоваров", "Документ оформляет продажу товаров со склада покупателю.", 250, "2024-02-01T09:30:00Z" },
		{ "Справочник Номенклатура", "Справочник хранит список товаров и услуг.", 0, "2023-12-20T12:00:00Z" },
		{ "Отчет ВыручкаЗаПериод", "Отчет показывает выручку от продаж за период.", 1000, "2024-03-10T18:45:00Z" },
	};

	public static void main(String[] args) throws Exception {
		// With fewer than two arguments, the process exits with code 1 before any index folder is
		// opened.
		if (args.length < 2) {
			System.err.println("Usage: SearchExample <index folder> <query>");
			System.exit(1);
		}
		AnalyzerMap analyzers = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
		// The factory gets the very same AnalyzerMap that buildQuery and search use, so the
		// writer, the query parser and the highlighter all draw analyzers from one map.
		LuceneIndexFactory factory = new LuceneIndexFactory(() -> analyzers);
		// Try-with-resources closes the index engine after the search has printed its results,
		// including on the exit paths below.
		try (IndexEngine index = new IndexEngine(args[0], new IndexEngineConfig(), factory)) {
			indexDocuments(index);
			Query query;
			try {
				query = buildQuery(analyzers, args[1]);
			} catch (ParseException e) {
				System.err.println("Query error: " + e.getMessage());
				System.exit(2);
				// System.exit does not return, but the compiler cannot know that; without this
				// return, query would not be definitely assigned at its use below.
				return;
			}
			System.out.println("Query: " + query);
			search(index, factory, analyzers, query);
		}
	}

	/** Replaces the index content with the sample documents; price and date go through the typed converters. */
	static void indexDocuments(IndexEngine index) {
		// Clearing first keeps repeated runs against the same folder from piling up copies of the
		// sample rows.
		index.deleteAllDocuments();
		FtsAttrToFieldConverters converters = new FtsAttrToFieldConverters();
		for (Object[] d : DOCS) {
			Document doc = new Document();
			doc.add(new TextField("title", (String) d[0], Field.Store.YES));
			doc.add(new TextField("content", (String) d[1], Field.Store.YES));
			FtsAttr price = FtsAttr.stored("price", d[2], FtsType.Int32);
			// Instant.parse accepts the ISO-8601 text with its trailing Z and Date.from converts
			// it; a malformed string throws DateTimeParseException.
			FtsAttr date = FtsAttr.stored("date", Date.from(java.time.Instant.parse((String) d[3])), FtsType.DateTime);
			// The attribute's FtsType picks the converter, and one attribute may produce several
			// Lucene fields, all of which are added.
			for (FtsAttr attr : new FtsAttr[] { price, date })
				for (Field f : converters.getConverter(attr.type).convert(attr))
					doc.add(f);
			index.addDocument(doc);
		}
	}

	/** Parses the text, adds the synonyms of its words and moves typed attributes to their fields. */
	static Query buildQuery(AnalyzerMap analyzers, String text) {
		Analyzer stem = analyzers.getDefaultAnalyzer(AnalyzerFlags.StemQuery);
		Query query = new ManyFieldQueryParserProvider()
				.getQueryParser(QueryParserParams.of(analyzers.getDefaultAnalyzer(AnalyzerFlags.Query)))
				.parseQuery(text).resultQuery;
		// The stemming analyzer is shared by QueryFactory and the synonym map's TermReader, so
		// both process words with the same analyzer.
		QueryFactory queryFactory = new QueryFactory(null, stem, analyzers.getDefaultAnalyzer(AnalyzerFlags.StrictQuery));
		WordSynonymsMap synonyms = new WordSynonymsMap(new TermReader(stem));
		synonyms.joinSynonyms("склад", "хранилище");
		// Synonyms are merged only when the parsed result is a BooleanQuery; any other kind of
		// parsed query keeps its form.
		if (query instanceof BooleanQuery)
			query = new SynonymQueryFactory(queryFactory, () -> synonyms)
					.combineBooleanQueryWithSynonyms((BooleanQuery) query, 1, queryFactory.opt());
		// The schema lookup knows only the two typed attributes; any other name gets an empty type
		// array.
		IFtsIndexSchemas schemas = attr -> attr.equals("price") ? new FtsType[] { FtsType.Int32 }
				: attr.equals("date") ? new FtsType[] { FtsType.DateTime } : new FtsType[0];
		return new QueryAdjuster(new ConvertersFinder(FtsFieldConvertersProvider::new, schemas)).adjustQuery(query);
	}

	static void search(IndexEngine index, LuceneIndexFactory factory, AnalyzerMap analyzers, Query query) {
		// The engine reuses the index factory, so searchers come from the same source as the
		// writer.
		SearchEngine engine = new SearchEngine(new SearchEngineConfig(), new TextFragmentFinderFactory(), factory);
		SearchEngineQuery searchQuery = SearchEngineQuery.builder()
				.setIndices(index)
				.setQuery(query)
				.setSkipTake(0, 10)
				.setNeedTitles(true)
				.setNeedFragments(true)
				.setFieldsToLoad(Set.of("title", "content"))
				.setHighlightAnalyzer(analyzers.getDefaultAnalyzer(AnalyzerFlags.Indexing))
				.build();
		// SearchResults is AutoCloseable; closing it here releases what the search holds once
		// every item has been printed.
		try (SearchResults results = engine.search(searchQuery)) {
			System.out.println("Found: " + results.numDocs);
			while (results.items.hasMoreElements()) {
				ResultItem item = results.items.nextElement();
				System.out.println("* " + item.title);
				for (FtsFoundFragment f : item.fragments.fragments)
					System.out.println("    " + f.textPiece.substring(f.fragStart, f.fragEnd).trim());
			}
		}
	}
}
