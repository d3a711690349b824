/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. Optional properties of an enumeration; asKnownSize is null when the size is unknown.
 */
package com.e1c.base.collection;

public interface IEnumerationProps<T> {

	IKnownSize asKnownSize();
}
