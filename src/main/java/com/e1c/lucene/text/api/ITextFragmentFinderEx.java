/*
 * Adds a fragment search over a presentable text part, not a document reference.
 */
package com.e1c.lucene.text.api;

import com.e1c.fts.api.model.FtsFoundFragment;

public interface ITextFragmentFinderEx extends ITextFragmentFinder {
    FtsFoundFragment[] findFragments(PresentableTextPart text);
}
