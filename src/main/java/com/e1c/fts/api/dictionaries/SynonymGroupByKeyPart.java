/*
 * A synonym group found for a part of a key: the terms key[partStart, partEnd) matched the
 * group's found synonym.
 */
package com.e1c.fts.api.dictionaries;

public class SynonymGroupByKeyPart extends SynonymGroup {

	protected final String[] key;
	protected final int partStart;
	protected final int partEnd;

	public SynonymGroupByKeyPart(SynonymGroup group, String[] key, int partStart, int partEnd) {
		super(group.synonyms, group.foundIndex);
		this.key = key;
		this.partStart = partStart;
		this.partEnd = partEnd;
	}

	public int partStart() {
		return partStart;
	}

	public int partEnd() {
		return partEnd;
	}
}
