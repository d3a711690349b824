/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * Counts the chars from start, up to end, that pass a test, stopping at the first that fails.
 */
package com.e1c.core.text;

import com.e1c.base.funcs.Predicate;

public final class CountWhile {

	private CountWhile() {
	}

	public static int isTrue(CharSequence s, int start, int end, Predicate<Character> match) {
		int i = start;
		while (i < end && match.test(s.charAt(i)))
			i++;
		return i - start;
	}

	public static int isHex(CharSequence s, int start, int end) {
		return isTrue(s, start, end, Str::isHex);
	}

	public static int isDigit(CharSequence s, int start, int end) {
		return isTrue(s, start, end, c -> c >= '0' && c <= '9');
	}

	public static int isLetter(CharSequence s, int start, int end) {
		return isTrue(s, start, end, Character::isLetter);
	}

	public static int isLetterOrDigit(CharSequence s, int start, int end) {
		return isTrue(s, start, end, Character::isLetterOrDigit);
	}

	public static int isLowerCaseLetter(CharSequence s, int start, int end) {
		return isTrue(s, start, end, Regexes::isChar_pLl);
	}

	public static int isUpperCaseLetter(CharSequence s, int start, int end) {
		return isTrue(s, start, end, Regexes::isChar_pLu);
	}

	/** Letters, digits and '_'. */
	public static int isIdentifierChar(CharSequence s, int start, int end) {
		return isTrue(s, start, end, c -> c == '_' || Character.isLetterOrDigit(c));
	}

	public static int isEqualsToChar(CharSequence s, int start, int end, char c) {
		return isTrue(s, start, end, x -> x == c);
	}

	/** Whitespace from start to the end of the text. */
	public static int isSpace(CharSequence s, int start) {
		return isTrue(s, start, s.length(), Character::isWhitespace);
	}

	/** Counts backwards: from the char at start down, at most maxCount chars. */
	public static final class Rev {

		private Rev() {
		}

		public static int isLetter(CharSequence s, int start, int maxCount) {
			int n = 0;
			for (int i = start; i >= 0 && n < maxCount && Character.isLetter(s.charAt(i)); i--)
				n++;
			return n;
		}
	}
}
