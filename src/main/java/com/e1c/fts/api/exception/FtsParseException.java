/*
 * Unchecked error raised when a search query cannot be parsed or adjusted; the cause may be null.
 */
package com.e1c.fts.api.exception;

public class FtsParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FtsParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
