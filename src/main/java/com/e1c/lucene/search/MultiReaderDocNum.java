/*
 * Position of one hit of a MultiReader: the index of the sub-reader holding it, the document
 * number inside that sub-reader and the global hit number in the MultiReader.
 */
package com.e1c.lucene.search;

import com.e1c.meta.Immutable;

@Immutable
public class MultiReaderDocNum {
	public final int iReader;
	public final int docNum;
	public final int docHit;

	public MultiReaderDocNum(int iReader, int docNum, int docHit) {
		this.iReader = iReader;
		this.docNum = docNum;
		this.docHit = docHit;
	}
}
