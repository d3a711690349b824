/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A consumer, the JDK one under the maker's name.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Consumer<T> extends java.util.function.Consumer<T> {
}
