/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. The array-backed ILineList, with factories that copy or map other collections.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ILineList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.function.Function;

public class LineList<T> extends ArrayList<T> implements ILineList<T> {

	private static final long serialVersionUID = 1L;

	public LineList() {
	}

	public LineList(int capacity) {
		super(capacity);
	}

	public static <T> LineList<T> of() {
		return new LineList<>();
	}

	public static <T> LineList<T> copy(Iterable<? extends T> items) {
		LineList<T> list = items instanceof Collection ? new LineList<>(((Collection<?>) items).size()) : new LineList<>();
		for (T v : items)
			list.add(v);
		return list;
	}

	public static <S, T> LineList<T> copy(S[] items, Function<? super S, ? extends T> map) {
		LineList<T> list = new LineList<>(items.length);
		for (S v : items)
			list.add(map.apply(v));
		return list;
	}

	public static <S, T> LineList<T> copy(Iterable<S> items, Function<? super S, ? extends T> map) {
		LineList<T> list = new LineList<>();
		for (S v : items)
			list.add(map.apply(v));
		return list;
	}

	public boolean addAll(T[] items) {
		return Collections.addAll(this, items);
	}

	/** Adds what the enumeration gives, to its end. */
	public boolean addAll(Enumeration<? extends T> items) {
		int size = size();
		while (items.hasMoreElements())
			add(items.nextElement());
		return size() != size;
	}
}
