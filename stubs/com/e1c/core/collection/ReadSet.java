/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. A read-only IReadSet view over a Set or a fixed group of elements.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ReadSet<T> implements IReadSet<T> {

	private final Set<T> set;

	private ReadSet(Set<T> set) {
		this.set = set;
	}

	public static <T> IReadSet<T> of(Set<T> set) {
		return new ReadSet<>(java.util.Objects.requireNonNull(set));
	}

	/** Duplicates are kept once, in first-seen order. */
	@SafeVarargs
	public static <T> IReadSet<T> of(T... items) {
		return new ReadSet<>(new LinkedHashSet<>(Arrays.asList(items)));
	}

	@Override
	public boolean contains(Object o) {
		return set.contains(o);
	}

	@Override
	public int knownSize() {
		return set.size();
	}

	@Override
	public Enumeration<T> getEnumeration() {
		return Collections.enumeration(set);
	}
}
