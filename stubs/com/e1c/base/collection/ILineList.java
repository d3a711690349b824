/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. A mutable array-backed list that is also an IReadList.
 */
package com.e1c.base.collection;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

public interface ILineList<T> extends List<T>, IReadList<T> {

	@Override
	T get(int index);

	@Override
	default boolean isEmpty() {
		return size() == 0;
	}

	@Override
	default int knownSize() {
		return size();
	}

	@Override
	default Enumeration<T> getEnumeration() {
		return Collections.enumeration(this);
	}

	/** The last element; the list must not be empty. */
	default T last() {
		return get(size() - 1);
	}

	/** Removes the elements from newSize to the end. */
	default void shrinkTo(int newSize) {
		subList(newSize, size()).clear();
	}

	/** Keeps, in place and in order, only the elements that match. */
	default void filter(Predicate<? super T> keep) {
		removeIf(keep.negate());
	}
}
