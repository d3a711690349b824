/*
 * Combines two synonym readers into one. The first reader builds every key, and the second is only
 * a fallback for lookups. Each findSynonyms variant and findSynonymsByKeyPart asks the first
 * reader and goes to the second only when the first returns null, so for a key known to both, the
 * first reader's group wins. Iteration runs the same callback over all of the first reader's
 * content, then the second's. whoseDict merges the two readers' ownership tags into one.
 */
package com.e1c.lucene.query;

import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Function;
import com.e1c.fts.api.dictionaries.FtsWhoseDictionary;
import com.e1c.fts.api.dictionaries.IWordSynonymsReader;
import com.e1c.fts.api.dictionaries.SynonymGroup;
import com.e1c.fts.api.dictionaries.SynonymGroupByKeyPart;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class WordSynonymsComposition implements IWordSynonymsReader {

    /**
     * Both readers are checked for null once, in the constructor, and never replaced, so no method
     * here checks them again.
     */
    protected final IWordSynonymsReader first;
    protected final IWordSynonymsReader second;

    public WordSynonymsComposition(IWordSynonymsReader first, IWordSynonymsReader second) {
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
    }

    @Override
    public <T> String[] getNormalizedKey(Collection<T> phrase, Function<T, String> getTerm) {
        // Keys come only from the first reader, so any key later sent to the second reader is in
        // the first reader's form.
        return first.getNormalizedKey(phrase, getTerm);
    }

    @Override
    public String[] getNormalizedKey(String terms) {
        return first.getNormalizedKey(terms);
    }

    @Override
    public <T> String[] getKey(Collection<T> phrase, Function<T, String> getTerm) {
        return first.getKey(phrase, getTerm);
    }

    @Override
    public SynonymGroup findSynonyms(String key) {
        SynonymGroup gr = first.findSynonyms(key);
        // A non-null group is returned as is; the second reader's group for the same key is not
        // merged in.
        if (gr != null) return gr;
        return second.findSynonyms(key);
    }

    @Override
    public SynonymGroup findSynonyms(String[] key) {
        SynonymGroup gr = first.findSynonyms(key);
        if (gr != null) return gr;
        return second.findSynonyms(key);
    }

    @Override
    public SynonymGroup findSynonyms(String[] key, int minKeyLen) {
        SynonymGroup gr = first.findSynonyms(key, minKeyLen);
        if (gr != null) return gr;
        return second.findSynonyms(key, minKeyLen);
    }

    @Override
    public SynonymGroup findSynonyms(String[] key, int start, int minKeyLen) {
        SynonymGroup gr = first.findSynonyms(key, start, minKeyLen);
        if (gr != null) return gr;
        return second.findSynonyms(key, start, minKeyLen);
    }

    @Override
    public SynonymGroupByKeyPart findSynonymsByKeyPart(String[] key, int start, int minKeyLen) {
        SynonymGroupByKeyPart gr = first.findSynonymsByKeyPart(key, start, minKeyLen);
        if (gr != null) return gr;
        return second.findSynonymsByKeyPart(key, start, minKeyLen);
    }

    @Override
    public void forEachGroup(Consumer<SynonymGroup> next) {
        // Nothing removes duplicates, so if both readers hold groups for the same words, next sees
        // both, the first reader's before the second's.
        first.forEachGroup(next);
        second.forEachGroup(next);
    }

    @Override
    public void forEachKey(Act2<List<String>, SynonymGroup[]> next) {
        first.forEachKey(next);
        second.forEachKey(next);
    }

    public boolean isComposition() {
        return true;
    }

    public IWordSynonymsReader[] getComposition() {
        // Each call builds a new two-element array; a nested composition shows up as one element
        // and is not flattened.
        return new IWordSynonymsReader[] { first, second };
    }

    @Override
    public FtsWhoseDictionary whoseDict() {
        FtsWhoseDictionary w1 = first.whoseDict();
        FtsWhoseDictionary w2 = second.whoseDict();
        // Unknown on the first side yields the second side's tag, and Common combined with Custom
        // in either order yields CommonWithCustom. For example, w1 Common with w2 Custom gives
        // CommonWithCustom, while w1 Common with w2 Unknown falls to the inner default and gives
        // Common.
        switch (w1) {
            case Unknown: return w2;
            case CommonWithCustom: return w1;
            case Common:
                switch (w2) {
                    default:
                    case Common: return w1;
                    case Custom:
                    case CommonWithCustom: return FtsWhoseDictionary.CommonWithCustom;
                }
            case Custom:
                switch (w2) {
                    default:
                    case Unknown: return w1;
                    case CommonWithCustom:
                    case Common: return FtsWhoseDictionary.CommonWithCustom;
                }
            default: return FtsWhoseDictionary.Unknown;
        }
    }
}
