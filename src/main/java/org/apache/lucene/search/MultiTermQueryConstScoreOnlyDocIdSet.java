/*
 * Rewrite method for multi-term queries (prefix, wildcard, fuzzy, range) that gives only
 * constant-score rewrites: every matching document gets the same score, and the term expansion is
 * left to Lucene's constant-score wrapper, which collects the matches as a doc id set.
 */
package org.apache.lucene.search;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;

public final class MultiTermQueryConstScoreOnlyDocIdSet {

	public static final MultiTermQuery.RewriteMethod REWRITE_METHOD = new MultiTermQuery.RewriteMethod() {
		@Override
		public Query rewrite(IndexReader reader, MultiTermQuery query) throws IOException {
			return MultiTermQuery.CONSTANT_SCORE_REWRITE.rewrite(reader, query);
		}

		@Override
		public String toString() {
			return "ConstScoreOnlyDocIdSet";
		}
	};

	private MultiTermQueryConstScoreOnlyDocIdSet() {
	}
}
