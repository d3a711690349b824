/*
 * Replacement of the maker's base library com.e1c.base: the unchecked error of a failed value
 * conversion.
 */
package com.e1c.base.exception;

public class ConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConvertException(Object value, Class<?> originType, Class<?> targetType, Throwable cause) {
        super("Cannot convert value '" + value + "' of " + originType.getName() + " to " + targetType.getName(), cause);
    }
}
