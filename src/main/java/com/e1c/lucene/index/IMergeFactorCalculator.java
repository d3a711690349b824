/*
 * Chooses the maxNumSegments target that IndexEngine passes to IndexWriter.forceMerge.
 */
package com.e1c.lucene.index;

import org.apache.lucene.index.IndexWriter;

public interface IMergeFactorCalculator {

	int calcMaxNumSegments(IndexWriter writer);
}
