/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * Tests of a char against the regular expression classes \p{Lu} and \p{Ll}.
 */
package com.e1c.core.text;

public final class Regexes {

	private Regexes() {
	}

	public static boolean isChar_pLu(char c) {
		return Character.getType(c) == Character.UPPERCASE_LETTER;
	}

	public static boolean isChar_pLl(char c) {
		return Character.getType(c) == Character.LOWERCASE_LETTER;
	}
}
