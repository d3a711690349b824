/*
 * One term produced by an ITermReader: the original text segment, its analyzed (adjusted) form and
 * the position step from the previous term (0 for a form at the same position, above 1 when
 * positions were skipped, e.g. by removed stop words). The step is mutable because callers fold
 * skipped gaps into it.
 */
package com.e1c.fts.api.text;

import com.e1c.base.text.TextSegment;

public class AdjustedTerm {

	public final TextSegment original;
	public final String adjusted;
	public int step;

	public AdjustedTerm(TextSegment original, String adjusted, int step) {
		this.original = original;
		this.adjusted = adjusted;
		this.step = step;
	}

	@Override
	public String toString() {
		return adjusted;
	}
}
