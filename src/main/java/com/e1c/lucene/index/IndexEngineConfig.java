/*
 * Settings of one IndexEngine: the analyzer purpose its writer indexes with and how close treats
 * searchers still open. IndexEngine keeps its own clone.
 */
package com.e1c.lucene.index;

import com.e1c.fts.api.text.AnalyzerFlags;

public class IndexEngineConfig implements Cloneable {

	/**
	 * Picks the default analyzer of the writer config.
	 */
	public AnalyzerFlags indexingPurpose = AnalyzerFlags.Indexing;
	/**
	 * When true, close waits up to waitSearchersTimeoutMillis for open searchers before
	 * releasing them; otherwise they are released at once.
	 */
	public boolean waitSearchersOnClose = false;
	public int waitSearchersTimeoutMillis = 1000;

	@Override
	public IndexEngineConfig clone() {
		try {
			return (IndexEngineConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
