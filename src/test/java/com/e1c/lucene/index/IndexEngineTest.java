/*
 * Exercises IndexEngine on temporary folders: adding, updating, deleting, reopening, merging,
 * adding other indexes and switching to read mode, plus MergeFactorCalculator against a plain
 * IndexWriter and ReadOnlyRamIndex. All engines share one AnalyzerMap through the factory, and
 * counts use TermQuery on content, so each searched word must be given in its indexed stem form,
 * such as склад for склады.
 */
package com.e1c.lucene.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

import com.e1c.base.concurrent.Async;
import com.e1c.base.locale.LangCode;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.AnalyzerMap;

public class IndexEngineTest {

	static final AnalyzerMap map = new AnalyzerMap(LangCode.of("ru"), LangCode.of("ru"));
	static final LuceneIndexFactory factory = new LuceneIndexFactory(() -> map);

	static Document doc(String id, String content) {
		Document doc = new Document();
		// id is a StringField, indexed as one exact term, which updateDocument and deleteDocuments
		// match on.
		doc.add(new StringField("id", id, Field.Store.YES));
		doc.add(new TextField("content", content, Field.Store.YES));
		return doc;
	}

	static int count(IndexEngine engine, String word) throws Exception {
		// Closing the holder returned by getIndexSearcher releases the searcher after counting.
		try (var searcher = engine.getIndexSearcher()) {
			return searcher.get().count(new TermQuery(new Term("content", word)));
		}
	}

	@Test
	public void writesDocumentsThatSurviveReopening() throws Exception {
		Path dir = Files.createTempDirectory("index");
		IndexEngine engine = new IndexEngine(dir.toString(), new IndexEngineConfig(), factory);
		assertEquals(0, engine.numDocs());
		// A new engine starts in read mode and leaves it with its first added document.
		assertTrue(engine.isReadMode());
		for (int i = 1; i <= 4; i++)
			engine.addDocument(doc("" + i, "товар номер " + i));
		assertEquals(false, engine.isReadMode());
		engine.updateDocument(new Term("id", "1"), doc("1", "услуга"));
		engine.updateDocument(new TermQuery(new Term("id", "2")), doc("2", "склады"));
		engine.deleteDocuments(new TermQuery(new Term("id", "3")));
		// Four added, id 3 deleted, ids 1 and 2 replaced, leaving three.
		assertEquals(3, engine.numDocs());
		assertEquals("товар номер 4", engine.getDocument(0).get("content"));
		engine.close();
		try {
			// After close the engine throws AlreadyClosedException instead of answering.
			engine.numDocs();
			throw new AssertionError("closed engine answered");
		} catch (AlreadyClosedException expected) {
		}
		try (IndexEngine reopened = new IndexEngine(dir.toString(), new IndexEngineConfig(), factory)) {
			assertEquals(3, reopened.numDocs());
			// Only the replaced id 2 holds склады, and only id 4 still holds номер.
			assertEquals(1, count(reopened, "склад"));
			assertEquals(1, count(reopened, "номер"));
		}
	}

	@Test
	public void mergesAddsIndexesWarmsUpAndSwitchesToReadMode() throws Exception {
		Path dir = Files.createTempDirectory("index"), other = Files.createTempDirectory("other");
		// The second index is closed before addIndexes reads it.
		try (IndexEngine added = new IndexEngine(other.toString(), new IndexEngineConfig(), factory)) {
			added.addDocument(doc("9", "другой склад"));
		}
		try (IndexEngine engine = new IndexEngine(dir.toString(), new IndexEngineConfig(), factory)) {
			for (int i = 1; i <= 3; i++)
				engine.addDocument(doc("" + i, "товар " + i));
			// Each added document is expected to form its own segment until forceMerge with
			// Async.Off joins them into one.
			assertEquals(3, engine.getSegmentCount());
			engine.forceMerge(Async.Off);
			assertEquals(1, engine.getSegmentCount());
			engine.addIndexes(other.toString());
			assertEquals(4, engine.numDocs());
			assertTrue(engine.calcTotalSize(IndexEngine.CalcSize.Silent) > 0);
			assertTrue(engine.switchToReadMode(1000));
			assertTrue(engine.isReadMode());
			assertEquals(false, engine.checkPendingDeletions());
			assertTrue(engine.tryWarmUp(100));
			// The one match is the document copied from the other index.
			assertEquals(1, count(engine, "склад"));
		}
	}

	@Test
	public void mergeFactorFollowsIndexSizeAndSmallSegments() throws Exception {
		RAMDirectory dir = new RAMDirectory();
		TieredMergePolicy policy = new TieredMergePolicy();
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()).setMergePolicy(policy))) {
			// A commit after each document writes a segment of its own.
			for (int i = 0; i < 6; i++) {
				writer.addDocument(doc("" + i, "товар номер " + i));
				writer.commit();
			}
			MergeFactorCalculator calculator = new MergeFactorCalculator();
			assertEquals(1, calculator.calcMaxNumSegments(writer));
			long size = 0;
			// Summing the segment sizes of the latest commit gives the index size in bytes;
			// dividing by 1024 twice turns it into the megabytes the policy takes.
			for (var info : org.apache.lucene.index.SegmentInfos.readLatestCommit(dir))
				size += info.sizeInBytes();
			policy.setMaxMergedSegmentMB(size / 3.0 / 1024 / 1024);
			// With the merge cap at a third of the index the calculator gives 3, with a hundredth
			// it gives 2, and with the default cap it gave 1.
			assertEquals(3, calculator.calcMaxNumSegments(writer));
			policy.setMaxMergedSegmentMB(size / 100.0 / 1024 / 1024);
			assertEquals(2, calculator.calcMaxNumSegments(writer));
		}
	}

	@Test
	public void ramIndexFindsItsDocuments() throws Exception {
		try (ReadOnlyRamIndex ram = ReadOnlyRamIndex.builder().addDoc("Заголовок", "Много товаров").addDoc("Другое", "Услуги")
				.build(map.getDefaultAnalyzer(AnalyzerFlags.Indexing))) {
			assertEquals(2, ram.numDocs());
			// Only Много товаров yields the stem товар.
			assertEquals(1, ram.countFoundDocs(new TermQuery(new Term("content", "товар"))));
		}
	}
}
