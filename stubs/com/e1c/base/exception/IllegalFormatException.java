/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. Thrown when a value has a wrong format.
 */
package com.e1c.base.exception;

public class IllegalFormatException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public IllegalFormatException(String message) {
		super(message);
	}
}
