/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * An object that can tell whether it is closed and fail when it is.
 */
package com.e1c.base;

public interface ICheckClosed {

	boolean isClosed();

	/** Throws when the object is already closed. */
	void checkClosed();
}
