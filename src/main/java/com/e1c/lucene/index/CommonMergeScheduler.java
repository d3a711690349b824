/*
 * ConcurrentMergeScheduler shared by all writers of a LuceneIndexFactory. Each IndexWriter sets
 * its own info stream on its scheduler; this one keeps writing its messages to the common stream
 * given at construction, whichever writer was opened last.
 */
package com.e1c.lucene.index;

import java.util.Objects;

import org.apache.lucene.index.ConcurrentMergeScheduler;
import org.apache.lucene.util.InfoStream;

public class CommonMergeScheduler extends ConcurrentMergeScheduler {

	protected final InfoStream commonInfoStream;

	public CommonMergeScheduler(InfoStream commonInfoStream) {
		this.commonInfoStream = Objects.requireNonNull(commonInfoStream);
	}

	@Override
	protected boolean verbose() {
		return commonInfoStream.isEnabled("MS");
	}

	@Override
	protected void message(String message) {
		commonInfoStream.message("MS", message);
	}
}
