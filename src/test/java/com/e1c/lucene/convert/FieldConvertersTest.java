/*
 * Checks the typed field converters: attribute values become Lucene fields and come back unchanged
 * from the stored field, text is parsed into each type's value, and the typed range and exact
 * queries count the right documents in a small in-memory index. Each attribute named "a" ends up
 * in fields named "a$" plus the type name, which is the name the queries below search.
 */
package com.e1c.lucene.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.map.FieldToFtsAttrConverters;
import com.e1c.lucene.convert.map.FtsAttrToFieldConverters;
import com.e1c.lucene.query.filters.BigDecimalExactQuery;
import com.e1c.lucene.query.filters.BigDecimalRangeQuery;
import com.e1c.lucene.query.filters.BigIntegerRangeQuery;
import com.e1c.lucene.query.filters.BinaryExactQuery;
import com.e1c.lucene.query.filters.DateRangeQuery;
import com.e1c.lucene.query.filters.DoubleRangeQuery;
import com.e1c.lucene.query.filters.LongExactQuery;

public class FieldConvertersTest {

	@Test
	public void attributesRoundTripThroughStoredFields() {
		// A LinkedHashMap runs the types in a fixed order, and the type name is the assertion
		// message, so a failure names its type.
		Map<FtsType, Object> values = new LinkedHashMap<>();
		values.put(FtsType.Int32, 42);
		values.put(FtsType.Int64, 1L << 40);
		values.put(FtsType.Float64, 2.5d);
		values.put(FtsType.Boolean, true);
		values.put(FtsType.Text, "Номенклатура");
		values.put(FtsType.BigDecimal, new BigDecimal("12345678901234567890.125"));
		values.put(FtsType.BigInteger, new BigInteger("-98765432109876543210"));
		values.put(FtsType.Uuid, UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e"));
		values.put(FtsType.Uri, URI.create("https://example.org/a?b=c"));
		FtsAttrToFieldConverters toFields = new FtsAttrToFieldConverters();
		FieldToFtsAttrConverters toAttrs = new FieldToFtsAttrConverters();
		for (Map.Entry<FtsType, Object> e : values.entrySet()) {
			Field stored = null;
			// A converter may return several fields for one attribute; only a stored one is read
			// back, and if several are stored the last one wins.
			for (Field f : toFields.getConverter(e.getKey()).convert(FtsAttr.stored("a", e.getValue(), e.getKey())))
				if (f.fieldType().stored()) stored = f;
			assertEquals("a$" + e.getKey().name(), stored.name());
			FtsAttr back = toAttrs.getConverter(e.getKey()).convert(stored);
			assertEquals(e.getKey().name(), e.getValue(), back.value);
		}
		// A null value gives no fields.
		for (FtsType type : new FtsType[] { FtsType.Uuid, FtsType.Uri })
			assertEquals(0, toFields.getConverter(type).convert(FtsAttr.stored("a", null, type)).length);
	}

	@Test
	public void textParsesToTheOriginalType() {
		FtsFieldConvertersProvider provider = new FtsFieldConvertersProvider();
		assertEquals(12, provider.getConverters(FtsType.Int32).textToOriginal.convert(" 12 "));
		// 01:02:03 is 1*3600 + 2*60 + 3 = 3723 seconds, which the converter returns as 3723000
		// milliseconds.
		assertEquals(3723000L, ((Number) provider.getConverters(FtsType.TimeOfDay).textToOriginal.convert("01:02:03")).longValue());
		try {
			provider.getConverters(FtsType.Int32).textToOriginal.convert("abc");
			// The AssertionError is not caught by the ConvertException handler, so the test fails
			// when parsing succeeds.
			throw new AssertionError("no ConvertException");
		} catch (ConvertException expected) {
		}
		try {
			provider.getConverters(FtsType.Xml);
			throw new AssertionError("no FtsNotFoundException");
		} catch (FtsNotFoundException expected) {
			assertTrue(expected.getMessage() != null);
		}
	}

	@Test
	public void typedQueriesFindTheIndexedValues() throws Exception {
		Directory dir = new RAMDirectory();
		FtsAttrToFieldConverters toFields = new FtsAttrToFieldConverters();
		// The writer is closed, and so committed, before DirectoryReader.open, which sees only
		// committed documents.
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()))) {
			for (int i = 1; i <= 3; i++) {
				// Document i holds BigDecimal i.5, BigInteger i*10^30, DateTime i days after the
				// epoch, Int64 i, Float64 i/2 and Binary {i, 1}, for i from 1 to 3.
				Object[][] values = { { FtsType.BigDecimal, new BigDecimal(i + ".5") },
						{ FtsType.BigInteger, BigInteger.TEN.pow(30).multiply(BigInteger.valueOf(i)) },
						{ FtsType.DateTime, new Date(i * 86400000L) }, { FtsType.Int64, (long) i },
						{ FtsType.Float64, i / 2.0 }, { FtsType.Binary, new byte[] { (byte) i, 1 } } };
				Document doc = new Document();
				for (Object[] v : values)
					for (Field f : toFields.getConverter((FtsType) v[0]).convert(FtsAttr.stored("a", v[1], (FtsType) v[0])))
						doc.add(f);
				writer.addDocument(doc);
			}
		}
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(dir));
		BigDecimal lo = new BigDecimal("1.5"), up = new BigDecimal("2.5");
		// The values 1.5 and 2.5 lie on the two bounds: inclusive bounds count both, and with the
		// flags false, true one of them falls away.
		assertEquals(2, searcher.count(BigDecimalRangeQuery.newRange("a$BigDecimal", lo, up)));
		assertEquals(1, searcher.count(BigDecimalRangeQuery.newRange("a$BigDecimal", lo, up, false, true)));
		// 2.50 finds the document holding 2.5, so the exact match ignores the scale.
		assertEquals(1, searcher.count(new BigDecimalExactQuery("a$BigDecimal", new BigDecimal("2.50"))));
		assertEquals(2, searcher.count(BigIntegerRangeQuery.newRange("a$BigInteger",
				BigInteger.TEN.pow(30), BigInteger.TEN.pow(30).multiply(BigInteger.TWO))));
		assertEquals(1, searcher.count(DateRangeQuery.newRange("a$DateTime", new Date(86400000L), new Date(2 * 86400000L), true, false)));
		assertEquals(1, searcher.count(new LongExactQuery("a$Int64", 2L)));
		// Float64 values are 0.5, 1.0 and 1.5, so the inclusive range [0.5, 1.0] holds two.
		assertEquals(2, searcher.count(DoubleRangeQuery.newRange("a$Float64", 0.5, 1.0, true, true)));
		assertEquals(1, searcher.count(new BinaryExactQuery("a$Binary", new byte[] { 2, 1 })));
	}
}
