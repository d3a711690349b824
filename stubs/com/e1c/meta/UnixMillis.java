/*
 * Replacement of the maker's base library com.e1c.meta: a plain marker annotation, kept in the
 * class files and carrying no logic.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface UnixMillis {
}
