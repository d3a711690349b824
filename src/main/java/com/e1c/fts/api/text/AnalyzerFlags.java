/*
 * Purpose of an analyzer as bit flags: Indexing or Query, combined with Strict (no term
 * transformation) and/or Stemming. The combined purposes are the ORs of those bits.
 */
package com.e1c.fts.api.text;

import com.e1c.base.Flags;

public final class AnalyzerFlags extends Flags<AnalyzerFlags> {

	private static final int INDEXING = 1;
	private static final int QUERY = 1 << 1;
	private static final int STRICT = 1 << 2;
	private static final int STEMMING = 1 << 3;

	public static final AnalyzerFlags Indexing = new AnalyzerFlags(INDEXING);
	public static final AnalyzerFlags Query = new AnalyzerFlags(QUERY);
	public static final AnalyzerFlags Strict = new AnalyzerFlags(STRICT);
	public static final AnalyzerFlags Stemming = new AnalyzerFlags(STEMMING);
	public static final AnalyzerFlags StrictIndexing = new AnalyzerFlags(INDEXING | STRICT);
	public static final AnalyzerFlags StemIndexing = new AnalyzerFlags(INDEXING | STEMMING);
	public static final AnalyzerFlags StrictAndStemIndexing = new AnalyzerFlags(INDEXING | STRICT | STEMMING);
	public static final AnalyzerFlags StrictQuery = new AnalyzerFlags(QUERY | STRICT);
	public static final AnalyzerFlags StemQuery = new AnalyzerFlags(QUERY | STEMMING);

	public AnalyzerFlags(int flags) {
		super(flags);
	}
}
