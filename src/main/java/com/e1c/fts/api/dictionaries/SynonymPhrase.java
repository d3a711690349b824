/*
 * A synonym made of several words in order.
 */
package com.e1c.fts.api.dictionaries;

/**
 * Multi-word synonym; the List view reads its words by index.
 */
public final class SynonymPhrase extends Synonym {

	private final String[] words;

	public SynonymPhrase(String[] words) {
		// Clone keeps later changes to the caller's array out of the synonym.
		this.words = words.clone();
	}

	@Override
	public boolean isPhrase() {
		return true;
	}

	@Override
	public String get(int index) {
		return words[index];
	}

	@Override
	public int size() {
		return words.length;
	}

	@Override
	public String toString() {
		return String.join(" ", words);
	}
}
