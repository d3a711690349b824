/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. Finds an element count when it is known without enumerating.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IKnownSize;

import java.util.Collection;

public final class KnownSize {

	private KnownSize() {
	}

	/** The size of a Collection or IKnownSize, and -1 for anything else. */
	public static int getKnownSize(Object items) {
		if (items instanceof Collection)
			return ((Collection<?>) items).size();
		if (items instanceof IKnownSize)
			return ((IKnownSize) items).knownSize();
		return -1;
	}
}
