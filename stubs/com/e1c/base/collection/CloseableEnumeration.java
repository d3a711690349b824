/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. An enumeration holding resources that close releases, usable in try-with-resources.
 */
package com.e1c.base.collection;

import java.util.Enumeration;

public interface CloseableEnumeration<T> extends Enumeration<T>, AutoCloseable {

	@Override
	void close();
}
