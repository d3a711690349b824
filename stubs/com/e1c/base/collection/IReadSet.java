/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. A read-only set.
 */
package com.e1c.base.collection;

public interface IReadSet<T> extends Enumerable<T>, IKnownSize {

	boolean contains(Object o);
}
