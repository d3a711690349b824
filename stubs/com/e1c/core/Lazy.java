/*
 * Replacement of the maker's base library com.e1c.core: only the members this project calls.
 * A value created by its factory on the first get; close releases it, and the next get creates
 * a new one.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;

public class Lazy<T> implements Supplier<T>, AutoCloseable {

	private final java.util.function.Supplier<? extends T> factory;
	private final Object sync = new Object();
	private volatile T value;

	public Lazy(java.util.function.Supplier<? extends T> factory) {
		this.factory = java.util.Objects.requireNonNull(factory);
	}

	public static <T> Lazy<T> of(java.util.function.Supplier<? extends T> factory) {
		return new Lazy<>(factory);
	}

	/** The monitor that guards creation and closing. */
	public Object sync() {
		return sync;
	}

	public boolean isCreated() {
		return value != null;
	}

	@Override
	public T get() {
		T v = value;
		if (v != null)
			return v;
		synchronized (sync) {
			if (value == null)
				value = factory.get();
			return value;
		}
	}

	/** Closes the value if it was created and is AutoCloseable; a failure is rethrown unchecked. */
	@Override
	public void close() {
		T v;
		synchronized (sync) {
			v = value;
			value = null;
		}
		if (v instanceof AutoCloseable) {
			try {
				((AutoCloseable) v).close();
			} catch (Exception e) {
				throw UncheckedError.wrapError(e);
			}
		}
	}
}
