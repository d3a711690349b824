/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A function, the JDK one under the maker's name.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Function<T, R> extends java.util.function.Function<T, R> {
}
