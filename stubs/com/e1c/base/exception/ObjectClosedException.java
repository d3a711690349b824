/*
 * Replacement of the maker's base library com.e1c.base.exception: only the members this project
 * calls. Thrown on use of a closed object; getMsg gives the message naming the object's type.
 */
package com.e1c.base.exception;

public class ObjectClosedException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public ObjectClosedException(Class<?> type) {
		super(getMsg(type));
	}

	public static String getMsg(Class<?> type) {
		return "The object of type " + type.getName() + " is closed.";
	}
}
