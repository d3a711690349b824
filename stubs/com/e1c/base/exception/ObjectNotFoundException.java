/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. Thrown when a requested object does not exist.
 */
package com.e1c.base.exception;

public class ObjectNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
