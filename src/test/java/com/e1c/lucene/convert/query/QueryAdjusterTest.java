/*
 * Parses queries with the many-field parser, lets QueryAdjuster move clauses on fields the schema
 * types onto typed field names, and checks both the rewritten query text and its hit count against
 * a small index. Fields the schema does not know keep their query as parsed, while values that do
 * not fit the field type fail with an exception.
 */
package com.e1c.lucene.convert.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.UUID;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.core.IFtsIndexSchemas;
import com.e1c.fts.api.exception.FtsParseException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.ConvertersFinder;
import com.e1c.lucene.convert.FtsFieldConvertersProvider;
import com.e1c.lucene.convert.map.FtsAttrToFieldConverters;
import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.lucene.query.parser.ManyFieldQueryParserProvider;

public class QueryAdjusterTest {

	@Test
	public void parsedQueriesMoveToTypedFieldsAndFindTheirDocuments() throws Exception {
		// The schema gives one type per known field and an empty array for any other, such as
		// title.
		IFtsIndexSchemas schemas = id -> id.equals("price") ? new FtsType[] { FtsType.Int32 }
				: id.equals("code") ? new FtsType[] { FtsType.Text } : id.equals("guid") ? new FtsType[] { FtsType.Uuid }
				: id.equals("level") ? new FtsType[] { FtsType.Byte } : id.equals("n16") ? new FtsType[] { FtsType.Int16 } : new FtsType[0];
		QueryAdjuster adjuster = new QueryAdjuster(new ConvertersFinder(FtsFieldConvertersProvider::new, schemas));
		Directory dir = new RAMDirectory();
		FtsAttrToFieldConverters toFields = new FtsAttrToFieldConverters();
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()))) {
			// Three documents hold price 3, 7 and 12 in every numeric field, code c plus the
			// price, and a UUID whose text ends in 10 plus the price.
			for (int price : new int[] { 3, 7, 12 }) {
				Document doc = new Document();
				for (Field f : toFields.getConverter(FtsType.Int32).convert(FtsAttr.stored("price", price, FtsType.Int32)))
					doc.add(f);
				for (Field f : toFields.getConverter(FtsType.Text).convert(FtsAttr.stored("code", "c" + price, FtsType.Text)))
					doc.add(f);
				for (Field f : toFields.getConverter(FtsType.Uuid).convert(FtsAttr.stored("guid", UUID.fromString("7c9e6679-7425-40de-944b-e07fc1f90a" + (10 + price)), FtsType.Uuid)))
					doc.add(f);
				for (Object[] a : new Object[][] { { "level", (byte) price, FtsType.Byte }, { "n16", (short) price, FtsType.Int16 } })
					for (Field f : toFields.getConverter((FtsType) a[2]).convert(FtsAttr.stored((String) a[0], a[1], (FtsType) a[2])))
						doc.add(f);
				writer.addDocument(doc);
			}
			// A fourth document holds only n16 = -300, which the last case counts together with 3
			// and 7.
			Document doc = new Document();
			for (Field f : toFields.getConverter(FtsType.Int16).convert(FtsAttr.stored("n16", (short) -300, FtsType.Int16)))
				doc.add(f);
			writer.addDocument(doc);
		}
		IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(dir));
		IQueryParser parser = new ManyFieldQueryParserProvider().getQueryParser(QueryParserParams.of(new StandardAnalyzer()));
		// Each case is the parsed text, the expected adjusted text and the hit count. Exclusive
		// integer bounds step inward, {3 TO 12} to [4 TO 11], and a single value becomes a
		// one-value range.
		String[][] cases = { { "price:[5 TO 20]", "price$Int32:[5 TO 20]", "2" }, { "price:{3 TO 12}", "price$Int32:[4 TO 11]", "1" },
				{ "price:7", "price$Int32:[7 TO 7]", "1" }, { "code:c7", "code$Text:c7", "1" }, { "code:c*", "code$Text:c*", "3" },
				{ "title:x", "title:x", "0" }, { "guid:\"7c9e6679-7425-40de-944b-e07fc1f90a17\"", "guid$Uuid:[binary(7c 9e 66 79 74 25 40 de 94 4b e0 7f c1 f9 a 17) TO binary(7c 9e 66 79 74 25 40 de 94 4b e0 7f c1 f9 a 17)]", "1" },
				{ "level:7", "level$Byte:[7 TO 7]", "1" }, { "level:[2 TO 7}", "level$Byte:[2 TO 6]", "1" },
				{ "n16:7", "n16$Int16:[7 TO 7]", "1" }, { "n16:[2 TO 7}", "n16$Int16:[2 TO 6]", "1" }, { "n16:[-1000 TO 10]", "n16$Int16:[-1000 TO 10]", "3" } };
		for (String[] c : cases) {
			Query adjusted = adjuster.adjustQuery(parser.parseQuery(c[0]).resultQuery);
			assertEquals(c[1], adjusted.toString());
			// The parsed text is the message, so a wrong count names its case.
			assertEquals(c[0], Integer.parseInt(c[2]), searcher.count(adjusted));
		}
		try {
			// A prefix cannot apply to an Int32 field and fails with FtsParseException, while the
			// values below that do not parse as their type fail with ConvertException.
			adjuster.adjustQuery(parser.parseQuery("price:c*").resultQuery);
			fail("prefix on a number");
		} catch (FtsParseException expected) {
		}
		for (String bad : new String[] { "price:[a TO 5]", "guid:\"not-a-uuid\"", "n16:x" }) {
			try {
				adjuster.adjustQuery(parser.parseQuery(bad).resultQuery);
				fail(bad);
			} catch (ConvertException expected) {
			}
		}
	}
}
