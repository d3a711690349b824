/*
 * Implements a synonym reader with no dictionary behind it. Every lookup returns null, both
 * iterations call nothing, and keys are just the phrase's terms, unchanged.
 */
package com.e1c.lucene.query;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Function;
import com.e1c.fts.api.dictionaries.FtsWhoseDictionary;
import com.e1c.fts.api.dictionaries.IWordSynonymsReader;
import com.e1c.fts.api.dictionaries.SynonymGroup;
import com.e1c.fts.api.dictionaries.SynonymGroupByKeyPart;

import java.util.Collection;
import java.util.List;

public class WordSynonymsEmpty implements IWordSynonymsReader {

    public static final IWordSynonymsReader Instance = new WordSynonymsEmpty();

    protected WordSynonymsEmpty() {

    }

    @Override
    public <T> String[] getNormalizedKey(Collection<T> phrase, Function<T, String> getTerm) {
        // There is no normalization here, so the normalized key is the same as the raw key.
        return getKey(phrase, getTerm);
    }

    @Override
    public String[] getNormalizedKey(String terms) {
        // The whole string stays one element and is not split into words; for example, "red car"
        // gives a one-element key.
        return new String[]{ terms };
    }

    @Override
    public <T> String[] getKey(Collection<T> phrase, Function<T, String> getTerm) {
        // The array is sized from phrase.size() before the loop and filled one slot per item in
        // iteration order, so the collection must not change size while it is read.
        String[] terms = new String[phrase.size()];
        int index = 0;
        for (T p : phrase) {
            try {
                terms[index++] = getTerm.apply(p);
            } catch (Exception e) {
                throw UncheckedError.wrapError(e);
            }
        }
        return terms;
    }

    @Override
    public SynonymGroup findSynonyms(String key) {
        // Null is the not-found signal that WordSynonymsComposition checks before it falls back to
        // its second reader.
        return null;
    }

    @Override
    public SynonymGroup findSynonyms(String[] key) {
        return null;
    }

    @Override
    public SynonymGroup findSynonyms(String[] key, int minKeyLen) {
        return null;
    }

    @Override
    public SynonymGroup findSynonyms(String[] key, int start, int minKeyLen) {
        return null;
    }

    @Override
    public SynonymGroupByKeyPart findSynonymsByKeyPart(String[] key, int start, int minKeyLen) {
        return null;
    }

    @Override
    public void forEachGroup(Consumer<SynonymGroup> next) {

    }

    @Override
    public void forEachKey(Act2<List<String>, SynonymGroup[]> next) {

    }

    public boolean isComposition() {
        return false;
    }

    public IWordSynonymsReader[] getComposition() {
        // A reader that is not a composition lists only itself.
        return new IWordSynonymsReader[] { this };
    }

    @Override
    public FtsWhoseDictionary whoseDict() {
        // Unknown keeps this reader neutral when a composition merges tags. As the first reader,
        // the composition takes the second's tag; as the second reader, a Common or Custom first
        // tag is kept.
        return FtsWhoseDictionary.Unknown;
    }
}
