/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * Whether the lower and upper bounds of a range are inclusive or exclusive.
 */
package com.e1c.base;

public enum RangeType {
	InclusiveInclusive,
	InclusiveExclusive,
	ExclusiveInclusive,
	ExclusiveExclusive
}
