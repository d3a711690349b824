/*
 * Replacement of the maker's base library com.e1c.core.io: only the members this project calls.
 * An ICompoundPath made from a plain path string.
 */
package com.e1c.core.io;

import com.e1c.base.io.ICompoundPath;

import java.util.Objects;

public final class SplitPath implements ICompoundPath {

	private final String path;

	private SplitPath(String path) {
		this.path = path;
	}

	public static SplitPath of(String path) {
		return new SplitPath(Objects.requireNonNull(path));
	}

	@Override
	public String get() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
