/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. A read-only IReadList view over a List or an array.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class ReadList<T> implements IReadList<T> {

	private final List<T> list;

	private ReadList(List<T> list) {
		this.list = list;
	}

	public static <T> IReadList<T> of(List<T> list) {
		return new ReadList<>(java.util.Objects.requireNonNull(list));
	}

	@SafeVarargs
	public static <T> IReadList<T> of(T... items) {
		return new ReadList<>(Arrays.asList(items));
	}

	@Override
	public T get(int index) {
		return list.get(index);
	}

	@Override
	public int knownSize() {
		return list.size();
	}

	@Override
	public Enumeration<T> getEnumeration() {
		return Collections.enumeration(list);
	}
}
