/*
 * Replacement of the maker's base library com.e1c.base.text: only the members this project calls.
 * A part of a source string from start (inclusive) to end (exclusive), read as a CharSequence.
 */
package com.e1c.base.text;

import java.util.Objects;

public final class TextSegment implements CharSequence {

	public final String source;
	public final int start;
	public final int end;

	public TextSegment(String source, int start, int end) {
		Objects.checkFromToIndex(start, end, source.length());
		this.source = source;
		this.start = start;
		this.end = end;
	}

	public TextSegment(String source) {
		this(source, 0, source.length());
	}

	public static TextSegment of(String source, int start, int end) {
		return new TextSegment(source, start, end);
	}

	/** Clamps start and end into the source, so that 0 <= start <= end <= source.length(). */
	public static TextSegment cure(String source, int start, int end) {
		int len = source.length();
		int s = Math.max(0, Math.min(start, len));
		int e = Math.max(s, Math.min(end, len));
		return new TextSegment(source, s, e);
	}

	/** An empty segment of the source at pos. */
	public static TextSegment empty(String source, int pos) {
		return new TextSegment(source, pos, pos);
	}

	/** An empty segment at the start of the given one. */
	public static TextSegment empty(TextSegment segment) {
		return new TextSegment(segment.source, segment.start, segment.start);
	}

	@Override
	public int length() {
		return end - start;
	}

	@Override
	public boolean isEmpty() {
		return end == start;
	}

	@Override
	public char charAt(int index) {
		Objects.checkIndex(index, length());
		return source.charAt(start + index);
	}

	@Override
	public CharSequence subSequence(int from, int to) {
		Objects.checkFromToIndex(from, to, length());
		return new TextSegment(source, start + from, start + to);
	}

	/** The last char of the segment. */
	public char lastChar() {
		return charAt(length() - 1);
	}

	/** The source char right after the segment, or def at the end of the source. */
	public char aheadChar(char def) {
		return end < source.length() ? source.charAt(end) : def;
	}

	/** The source char right before the segment, or def at the start of the source. */
	public char behindChar(char def) {
		return start > 0 ? source.charAt(start - 1) : def;
	}

	@Override
	public String toString() {
		return source.substring(start, end);
	}
}
