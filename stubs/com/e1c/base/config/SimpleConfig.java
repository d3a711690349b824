/*
 * Replacement of the maker's base library com.e1c.base.config: only the members this project
 * calls. Base of plain public-field configs; clone makes a shallow copy of the subclass type.
 */
package com.e1c.base.config;

public abstract class SimpleConfig<T extends SimpleConfig<T>> implements Cloneable {

	@Override
	@SuppressWarnings("unchecked")
	public T clone() {
		try {
			return (T) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
