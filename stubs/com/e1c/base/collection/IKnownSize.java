/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. Something whose element count is known without enumerating it.
 */
package com.e1c.base.collection;

public interface IKnownSize {

	int knownSize();

	default long knownSizeLong() {
		return knownSize();
	}
}
