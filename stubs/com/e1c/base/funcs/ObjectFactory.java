/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A factory of new objects that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface ObjectFactory<T> {

	T create() throws Exception;
}
