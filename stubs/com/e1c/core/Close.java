/*
 * Replacement of the maker's base library com.e1c.core: only the members this project calls.
 * Closes resources, alone, in groups, or alongside an exception that is already propagating.
 */
package com.e1c.core;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ILineList;
import com.e1c.base.exception.UncheckedError;

import java.util.Enumeration;
import java.util.Iterator;

public final class Close {

	private Close() {
	}

	/** Closes c (null is skipped); a failure is rethrown unchecked. */
	public static void closeOne(AutoCloseable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}

	/** Closes c for a failure e; a close failure is added to e as suppressed. Returns e. */
	public static <E extends Throwable> E closeOne(E e, AutoCloseable c) {
		if (c == null)
			return e;
		try {
			c.close();
		} catch (Throwable t) {
			if (t != e)
				e.addSuppressed(t);
		}
		return e;
	}

	/** Closes every element for a failure e; close failures are added to e as suppressed. */
	public static void closeOthers(Throwable e, Enumeration<? extends AutoCloseable> items) {
		while (items.hasMoreElements())
			closeOne(e, items.nextElement());
	}

	public static void closeOthers(Throwable e, Iterable<? extends AutoCloseable> items) {
		for (AutoCloseable c : items)
			closeOne(e, c);
	}

	/**
	 * Closes every element, even when some fail; the first failure is rethrown unchecked at the
	 * end, with the later ones suppressed in it.
	 */
	public static void closeAll(Iterable<? extends AutoCloseable> items) {
		closeAll(items.iterator());
	}

	public static void closeAll(Enumerable<? extends AutoCloseable> items) {
		closeAll(items.getEnumeration().asIterator());
	}

	/** A list is both Iterable and Enumerable; this overload settles the choice. */
	public static void closeAll(ILineList<? extends AutoCloseable> items) {
		closeAll(items.iterator());
	}

	private static void closeAll(Iterator<? extends AutoCloseable> items) {
		Throwable first = null;
		while (items.hasNext()) {
			AutoCloseable c = items.next();
			if (c == null)
				continue;
			try {
				c.close();
			} catch (Throwable t) {
				if (first == null)
					first = t;
				else
					first.addSuppressed(t);
			}
		}
		if (first != null)
			throw UncheckedError.wrapError(first);
	}
}
