/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. Small helpers over arrays.
 */
package com.e1c.core.collection;

import java.lang.reflect.Array;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ArrayTools {

	private ArrayTools() {
	}

	/** The first element that matches, or null when none does. */
	public static <T> T firstValueOf(T[] array, Predicate<? super T> match) {
		for (T v : array) {
			if (match.test(v))
				return v;
		}
		return null;
	}

	/** A new array of type holding convert applied to each element, in order. */
	@SuppressWarnings("unchecked")
	public static <S, R> R[] convertAll(S[] array, Class<R> type, Function<? super S, ? extends R> convert) {
		R[] result = (R[]) Array.newInstance(type, array.length);
		for (int i = 0; i < array.length; i++)
			result[i] = convert.apply(array[i]);
		return result;
	}
}
