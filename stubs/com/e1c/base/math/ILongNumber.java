/*
 * Replacement of the maker's base library com.e1c.base.math: only the members this project
 * calls. A number that fits a long.
 */
package com.e1c.base.math;

public interface ILongNumber extends INumber {

	long longValue();
}
