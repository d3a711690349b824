/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. The unchecked error of a failed parse.
 */
package com.e1c.base.exception;

public class ParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
