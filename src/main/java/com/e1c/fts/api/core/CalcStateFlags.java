/*
 * What extra work IFtsIndex.getIndexState does while computing an index state. None asks only for
 * the cheap document counts.
 */
package com.e1c.fts.api.core;

public enum CalcStateFlags {
	None
}
