/*
 * Summary of warming one segment (leaf reader): what was touched, how much and how long it took.
 */
package com.e1c.lucene.index;

public class IndexWarmedInfo {
	/**
	 * Description of the warmed leaf reader.
	 */
	public String leafInfo;
	public int numDocs;
	public int numIndexedFields;
	public int normsCount;
	public long warmedTermsCount;
	public int warmedDocsCount;
	public long timeInMillis;
}
