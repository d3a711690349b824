/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. Helpers that make, map and adapt enumerations.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public final class En {

	private En() {
	}

	public static <T> CloseableEnumeration<T> empty() {
		return new CloseableEnumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return false;
			}

			@Override
			public T nextElement() {
				throw new NoSuchElementException();
			}

			@Override
			public void close() {
			}
		};
	}

	@SafeVarargs
	public static <T> Enumeration<T> fromArray(T... array) {
		return Collections.enumeration(Arrays.asList(array));
	}

	public static <T> Enumeration<T> fromIter(Iterable<T> iterable) {
		Iterator<T> it = iterable.iterator();
		return new Enumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			@Override
			public T nextElement() {
				return it.next();
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static <T> Iterator<T> toIter(Enumeration<? extends T> en) {
		return (Iterator<T>) en.asIterator();
	}

	/** Applies map to each element as it is taken. */
	public static <T, R> Enumeration<R> map(Enumeration<T> en, Function<? super T, ? extends R> map) {
		return new Enumeration<R>() {
			@Override
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			@Override
			public R nextElement() {
				return map.apply(en.nextElement());
			}
		};
	}
}
