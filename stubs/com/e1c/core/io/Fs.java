/*
 * Replacement of the maker's base library com.e1c.core.io: only the members this project calls.
 * File-system helpers over java.nio.file.
 */
package com.e1c.core.io;

import com.e1c.base.exception.UncheckedError;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Fs {

	private Fs() {
	}

	/** Creates the folder and any missing parents; an existing folder is fine. */
	public static void createPath(String path) {
		try {
			Files.createDirectories(Paths.get(path));
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}

	public static boolean folderExists(String path) {
		return Files.isDirectory(Paths.get(path));
	}
}
