/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 */
package com.e1c.core.text;

public final class Text {

	private Text() {
	}

	/** True when every char in start..end is a letter. */
	public static boolean isAllLetters(CharSequence s, int start, int end) {
		return CountWhile.isLetter(s, start, end) == end - start;
	}
}
