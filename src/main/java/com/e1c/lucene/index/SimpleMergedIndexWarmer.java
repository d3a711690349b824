/*
 * Warms a freshly merged segment before IndexWriter publishes it: for every field it opens the
 * term dictionary and reads its first term, loads the norms, the doc values and the points. The
 * summary goes to the given OnIndexWarmed, which the warmer also passes on as its own callback,
 * so IndexEngine can find it in the writer config.
 */
package com.e1c.lucene.index;

import com.e1c.meta.Nullable;

import java.io.IOException;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.Terms;

public class SimpleMergedIndexWarmer implements IndexWriter.IndexReaderWarmer, OnIndexWarmed {

	@Nullable
	protected final OnIndexWarmed onIndexWarmed;

	public SimpleMergedIndexWarmer(@Nullable OnIndexWarmed onIndexWarmed) {
		this.onIndexWarmed = onIndexWarmed;
	}

	@Override
	public void warm(LeafReader reader) throws IOException {
		long startTime = System.currentTimeMillis();
		IndexWarmedInfo info = new IndexWarmedInfo();
		for (FieldInfo field : reader.getFieldInfos()) {
			if (field.getIndexOptions() != IndexOptions.NONE) {
				info.numIndexedFields++;
				Terms terms = reader.terms(field.name);
				// Reading one term loads the dictionary's index and its first block.
				if (terms != null && terms.iterator().next() != null)
					info.warmedTermsCount++;
				if (field.hasNorms()) {
					reader.getNormValues(field.name);
					info.normsCount++;
				}
			}
			switch (field.getDocValuesType()) {
				case NUMERIC:
					reader.getNumericDocValues(field.name);
					break;
				case BINARY:
					reader.getBinaryDocValues(field.name);
					break;
				case SORTED:
					reader.getSortedDocValues(field.name);
					break;
				case SORTED_NUMERIC:
					reader.getSortedNumericDocValues(field.name);
					break;
				case SORTED_SET:
					reader.getSortedSetDocValues(field.name);
					break;
				default:
					break;
			}
			if (field.getPointDataDimensionCount() != 0)
				reader.getPointValues(field.name);
		}
		info.leafInfo = reader.toString();
		info.numDocs = reader.numDocs();
		info.timeInMillis = System.currentTimeMillis() - startTime;
		onIndexWarmed(info);
	}

	@Override
	public void onIndexWarmed(IndexWarmedInfo info) {
		if (onIndexWarmed != null)
			onIndexWarmed.onIndexWarmed(info);
	}
}
