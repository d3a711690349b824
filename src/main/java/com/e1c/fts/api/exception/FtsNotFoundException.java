/*
 * Unchecked error raised when a requested FTS object (such as a converter for a type) is missing.
 */
package com.e1c.fts.api.exception;

public class FtsNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FtsNotFoundException(String message) {
		super(message);
	}
}
