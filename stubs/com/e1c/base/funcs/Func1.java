/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A function of one argument that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Func1<T, R> {

	R apply(T arg) throws Exception;
}
