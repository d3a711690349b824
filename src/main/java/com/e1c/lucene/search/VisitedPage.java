/*
 * One visited page of a paged result: how many hits were skipped, how many taken and the last
 * ScoreDoc of the page, from which the next page can continue.
 */
package com.e1c.lucene.search;

import com.e1c.meta.Nullable;

import org.apache.lucene.search.ScoreDoc;

public class VisitedPage {
	public final int skip;
	public final int take;
	@Nullable
	public final ScoreDoc lastDoc;

	public VisitedPage(int skip, int take, @Nullable ScoreDoc lastDoc) {
		this.skip = skip;
		this.take = take;
		this.lastDoc = lastDoc;
	}

	/**
	 * Copies the ScoreDoc too, since its fields can be changed.
	 */
	@Override
	public VisitedPage clone() {
		return new VisitedPage(skip, take,
				lastDoc == null ? null : new ScoreDoc(lastDoc.doc, lastDoc.score, lastDoc.shardIndex));
	}
}
