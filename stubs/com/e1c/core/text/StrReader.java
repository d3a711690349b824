/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * A Reader over the start..end range of a char sequence, which gives out its source.
 */
package com.e1c.core.text;

import java.io.Reader;

public class StrReader extends Reader {

	private final CharSequence source;
	private final int start;
	private final int end;
	private int pos;

	public StrReader(CharSequence source, int start, int end) {
		this.source = source;
		this.start = start;
		this.end = end;
		this.pos = start;
	}

	public CharSequence getSource() {
		return source;
	}

	public int intStart() {
		return start;
	}

	public int intEnd() {
		return end;
	}

	@Override
	public int read(char[] buf, int off, int len) {
		if (pos >= end)
			return -1;
		int n = Math.min(len, end - pos);
		for (int i = 0; i < n; i++)
			buf[off + i] = source.charAt(pos++);
		return n;
	}

	@Override
	public void close() {
	}
}
