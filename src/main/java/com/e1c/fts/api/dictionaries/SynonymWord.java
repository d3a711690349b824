/*
 * A synonym made of one word.
 */
package com.e1c.fts.api.dictionaries;

import java.util.Objects;

/**
 * Single-word synonym: a list of one term.
 */
public final class SynonymWord extends Synonym {

	private final String word;

	public SynonymWord(String word) {
		// A null word fails at construction rather than in get or toString.
		this.word = Objects.requireNonNull(word);
	}

	@Override
	public boolean isPhrase() {
		return false;
	}

	@Override
	public String get(int index) {
		// Only index 0 passes; others throw.
		Objects.checkIndex(index, 1);
		return word;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public String toString() {
		return word;
	}
}
