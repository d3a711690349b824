/*
 * Contract for extracting found text fragments from a referenced document.
 */
package com.e1c.lucene.text.api;

import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.lucene.search.api.IDocRef;

public interface ITextFragmentFinder {
    FtsFoundFragment[] findFragments(IDocRef docRef);
}
