/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * A counted reference to a shared object; close releases this reference.
 */
package com.e1c.base;

public interface ISharedRef<T> extends ICheckClosed, AutoCloseable {

	T get();

	@Override
	void close();
}
