/*
 * Replacement of the maker's base library com.e1c.base.math: only the members this project
 * calls. A number that fits an int.
 */
package com.e1c.base.math;

public interface IIntegerNumber extends INumber {

	int intValue();
}
