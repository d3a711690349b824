/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. Thrown when an object of an unsupported type is met.
 */
package com.e1c.base.exception;

public class UnknownObjectException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public UnknownObjectException(Class<?> type) {
		super("Unknown object of type " + (type == null ? "null" : type.getName()));
	}
}
