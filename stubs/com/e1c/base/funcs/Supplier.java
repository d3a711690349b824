/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A supplier, the JDK one under the maker's name.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Supplier<T> extends java.util.function.Supplier<T> {
}
