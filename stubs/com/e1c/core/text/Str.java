/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * Plain string helpers that accept null where the callers pass it.
 */
package com.e1c.core.text;

import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.collection.IntList;
import com.e1c.core.collection.LineList;

import java.util.Enumeration;

public final class Str {

	private Str() {
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String toString(Object o) {
		return o == null ? null : o.toString();
	}

	public static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** The char at index, or 0 when index is outside the text. */
	public static char charAt(CharSequence s, int index) {
		return index >= 0 && index < s.length() ? s.charAt(index) : 0;
	}

	/** The last char, or 0 for empty text. */
	public static char lastChar(CharSequence s) {
		return isEmpty(s) ? 0 : s.charAt(s.length() - 1);
	}

	public static String concat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
			sb.append(part);
		return sb.toString();
	}

	public static String trimSuffix(String s, String suffix) {
		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}

	/** The index of the last char at or before from that matches, or -1. */
	public static int lastIndexOf(CharSequence s, int from, Predicate<Character> match) {
		for (int i = Math.min(from, s.length() - 1); i >= 0; i--)
			if (match.test(s.charAt(i)))
				return i;
		return -1;
	}

	public static IntList findAllChars(CharSequence s, char c) {
		IntList result = new IntList();
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				result.add(i);
		return result;
	}

	/** True when every char in start..end matches; an empty range gives true. */
	public static boolean isAllTrue(CharSequence s, int start, int end, Predicate<Character> match) {
		return CountWhile.isTrue(s, start, end, match) == end - start;
	}

	public static LineList<String> split(String s, char separator) {
		LineList<String> result = new LineList<>();
		int start = 0;
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			result.add(s.substring(start, i));
			start = i + 1;
		}
		result.add(s.substring(start));
		return result;
	}

	public static <T> StringBuilder join(String separator, Enumeration<T> items, Function<? super T, ?> toText) {
		StringBuilder sb = new StringBuilder();
		while (items.hasMoreElements()) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(toText.apply(items.nextElement()));
		}
		return sb;
	}
}
