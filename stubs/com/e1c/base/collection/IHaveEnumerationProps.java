/*
 * Replacement of the maker's base library com.e1c.base.collection: only the members this project
 * calls. An enumeration that exposes its properties.
 */
package com.e1c.base.collection;

public interface IHaveEnumerationProps<T> {

	IEnumerationProps<T> getProps();
}
