/*
 * A document of a set of indexes: the index of its reader and its number inside that reader.
 */
package com.e1c.fts.api.search;

import com.e1c.meta.Immutable;

@Immutable
public final class DocNum {

	public final int iReader;
	public final int docNum;

	public DocNum(int iReader, int docNum) {
		this.iReader = iReader;
		this.docNum = docNum;
	}
}
