/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. An unchecked wrapper of a checked exception; wrapError passes unchecked ones through.
 */
package com.e1c.base.exception;

public class UncheckedError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UncheckedError(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns a RuntimeException as is, throws an Error as is, and wraps any other throwable, so
	 * the caller writes {@code throw UncheckedError.wrapError(e)}.
	 */
	public static RuntimeException wrapError(Throwable e) {
		if (e instanceof RuntimeException)
			return (RuntimeException) e;
		if (e instanceof Error)
			throw (Error) e;
		return new UncheckedError(e);
	}
}
