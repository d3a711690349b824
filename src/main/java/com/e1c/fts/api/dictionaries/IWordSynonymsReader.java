/*
 * Read side of a word-synonym dictionary. Keys are sequences of terms, raw (getKey) or
 * morphologically normalized (getNormalizedKey); lookups return null when nothing is found.
 */
package com.e1c.fts.api.dictionaries;

import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Function;

import java.util.Collection;
import java.util.List;

public interface IWordSynonymsReader {

	<T> String[] getNormalizedKey(Collection<T> phrase, Function<T, String> getTerm);

	String[] getNormalizedKey(String terms);

	<T> String[] getKey(Collection<T> phrase, Function<T, String> getTerm);

	SynonymGroup findSynonyms(String key);

	SynonymGroup findSynonyms(String[] key);

	SynonymGroup findSynonyms(String[] key, int minKeyLen);

	SynonymGroup findSynonyms(String[] key, int start, int minKeyLen);

	/** The first group found for a part of key from start on, at least minKeyLen terms long. */
	SynonymGroupByKeyPart findSynonymsByKeyPart(String[] key, int start, int minKeyLen);

	void forEachGroup(Consumer<SynonymGroup> next);

	void forEachKey(Act2<List<String>, SynonymGroup[]> next);

	FtsWhoseDictionary whoseDict();
}
