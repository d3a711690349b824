/*
 * A group of synonyms with one of them marked as found (the member whose key led to the group).
 * setFoundIndex gives a copy sharing the members with another found mark. Two groups are equal
 * when they hold the same members, whatever their order and found mark.
 */
package com.e1c.fts.api.dictionaries;

import java.util.Arrays;
import java.util.Iterator;

public class SynonymGroup implements Iterable<Synonym> {

	protected final Synonym[] synonyms;
	protected final int foundIndex;

	public SynonymGroup(Synonym[] synonyms) {
		this(synonyms, 0);
	}

	protected SynonymGroup(Synonym[] synonyms, int foundIndex) {
		this.synonyms = synonyms;
		this.foundIndex = foundIndex;
	}

	public int size() {
		return synonyms.length;
	}

	public int getFoundIndex() {
		return foundIndex;
	}

	public Synonym getFoundSynonym() {
		return synonyms[foundIndex];
	}

	/** The same members with the member at index marked as found. */
	public SynonymGroup setFoundIndex(int index) {
		return new SynonymGroup(synonyms, index);
	}

	public boolean contains(Synonym synonym) {
		for (Synonym s : synonyms)
			if (s.equals(synonym))
				return true;
		return false;
	}

	/** True when every member of other is a member here. */
	public boolean contains(SynonymGroup other) {
		for (Synonym s : other.synonyms)
			if (!contains(s))
				return false;
		return true;
	}

	@Override
	public Iterator<Synonym> iterator() {
		return Arrays.asList(synonyms).iterator();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SynonymGroup))
			return false;
		SynonymGroup other = (SynonymGroup) o;
		return size() == other.size() && contains(other) && other.contains(this);
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (Synonym s : synonyms)
			h += s.hashCode();
		return h;
	}

	@Override
	public String toString() {
		return Arrays.toString(synonyms);
	}
}
