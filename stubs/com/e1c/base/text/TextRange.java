/*
 * Replacement of the maker's base library com.e1c.base.text: only the members this project calls.
 * A range of char positions, start inclusive and end exclusive.
 */
package com.e1c.base.text;

public final class TextRange {

	public final int start;
	public final int end;

	public TextRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public static TextRange of(int start, int end) {
		return new TextRange(start, end);
	}

	public int length() {
		return end - start;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + ")";
	}
}
