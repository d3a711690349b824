/*
 * Picks a readable fragment of text around a segment: a fragment of at most maxSize chars, and
 * trimming of a segment's edges to word bounds.
 */
package com.e1c.fts.api.text;

import com.e1c.base.text.TextSegment;

public interface ITextSentenceFragment {

	TextSegment findFragment(TextSegment segment, int maxSize);

	TextSegment trimLeftToWordBound(TextSegment segment);

	TextSegment trimRightToWordBound(TextSegment segment);
}
