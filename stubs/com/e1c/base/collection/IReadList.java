/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. A read-only indexed list.
 */
package com.e1c.base.collection;

import java.util.NoSuchElementException;

public interface IReadList<T> extends Enumerable<T>, IKnownSize {

	T get(int index);

	default boolean isEmpty() {
		return knownSize() == 0;
	}

	/** The only element; throws when the list does not hold exactly one. */
	default T single() {
		int n = knownSize();
		if (n != 1)
			throw new NoSuchElementException("Expected a single element, but the list has " + n);
		return get(0);
	}
}
