/*
 * Replacement of the maker's base library com.e1c.base.funcs: only the members this project
 * calls. An action with no arguments that may throw.
 */
package com.e1c.base.funcs;

@FunctionalInterface
public interface Act {

	void call() throws Exception;
}
