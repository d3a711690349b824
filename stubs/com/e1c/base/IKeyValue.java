/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * A read-only key and value pair.
 */
package com.e1c.base;

public interface IKeyValue<K, V> {

	K getKey();

	V getValue();
}
