/*
 * Replacement of the maker's base library com.e1c.base.math: only the members this project
 * calls. Marker of the maker's number types.
 */
package com.e1c.base.math;

public interface INumber {
}
