/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. A boolean supplier, the JDK one under the maker's name.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface BooleanSupplier extends java.util.function.BooleanSupplier {
}
