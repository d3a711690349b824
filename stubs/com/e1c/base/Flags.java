/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * Base of typed bit-flag sets: a subclass declares its values as static constants with an int
 * constructor, and or builds a new value of the same subclass.
 */
package com.e1c.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Flags<T extends Flags<T>> {

	protected final int flags;

	protected Flags(int flags) {
		this.flags = flags;
	}

	public int flags() {
		return flags;
	}

	/** True when every bit of other is set here. */
	public boolean hasExact(T other) {
		return (flags & other.flags) == other.flags;
	}

	/** True when no bit of other is set here. */
	public boolean hasNot(T other) {
		return (flags & other.flags) == 0;
	}

	public T or(T other) {
		return newFlags(flags | other.flags);
	}

	@SuppressWarnings("unchecked")
	protected T newFlags(int value) {
		try {
			Constructor<?> c = getClass().getDeclaredConstructor(int.class);
			c.setAccessible(true);
			return (T) c.newInstance(value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No (int) constructor in " + getClass().getName(), e);
		}
	}

	/**
	 * Names of the class's constants: the one equal to these flags, otherwise the non-zero ones
	 * whose bits are all set here joined by '|', otherwise the number.
	 */
	public String display() {
		StringBuilder sb = new StringBuilder();
		for (Field f : getClass().getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) || f.getType() != getClass())
				continue;
			Flags<?> v;
			try {
				f.setAccessible(true);
				v = (Flags<?>) f.get(null);
			} catch (ReflectiveOperationException e) {
				continue;
			}
			if (v == null)
				continue;
			if (v.flags == flags)
				return f.getName();
			if (v.flags != 0 && (flags & v.flags) == v.flags) {
				if (sb.length() > 0)
					sb.append('|');
				sb.append(f.getName());
			}
		}
		return sb.length() > 0 ? sb.toString() : Integer.toString(flags);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Flags<?>) o).flags == flags;
	}

	@Override
	public int hashCode() {
		return flags;
	}

	@Override
	public String toString() {
		return display();
	}
}
