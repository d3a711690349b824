/*
 * File-system Directory (memory-mapped reads, as FSDirectory.open picks on 64-bit JVMs) that
 * restores its folder when it has been removed from outside: before a new file is created the
 * folder is created again if it is missing. (A writer whose write.lock went with the folder still
 * fails on its lock check.)
 */
package com.e1c.lucene.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.MMapDirectory;

public class RestorableFsDirectory extends MMapDirectory {

	public RestorableFsDirectory(Path path) throws IOException {
		super(path);
	}

	@Override
	public IndexOutput createOutput(String name, IOContext context) throws IOException {
		restoreFolder();
		return super.createOutput(name, context);
	}

	@Override
	public IndexOutput createTempOutput(String prefix, String suffix, IOContext context) throws IOException {
		restoreFolder();
		return super.createTempOutput(prefix, suffix, context);
	}

	protected void restoreFolder() throws IOException {
		if (!Files.isDirectory(getDirectory()))
			Files.createDirectories(getDirectory());
	}
}
