/*
 * Replacement of the maker's base library com.e1c.core: only the members this project calls.
 * Creates objects by reflection.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class Obj {

	private Obj() {
	}

	/**
	 * Creates an object of type through the first public constructor whose parameters accept
	 * args; failures are rethrown unchecked.
	 */
	public static Object newInstance(Class<?> type, Object... args) {
		try {
			for (Constructor<?> c : type.getConstructors()) {
				if (accepts(c.getParameterTypes(), args))
					return c.newInstance(args);
			}
			if (args.length == 0) {
				Constructor<?> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				return c.newInstance();
			}
			throw new NoSuchMethodException(type.getName() + ": no constructor for " + args.length + " arguments");
		} catch (InvocationTargetException e) {
			throw UncheckedError.wrapError(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw UncheckedError.wrapError(e);
		}
	}

	private static boolean accepts(Class<?>[] params, Object[] args) {
		if (params.length != args.length)
			return false;
		for (int i = 0; i < params.length; i++) {
			Class<?> p = params[i];
			if (args[i] == null) {
				if (p.isPrimitive())
					return false;
			} else if (!box(p).isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Class<?> box(Class<?> p) {
		if (!p.isPrimitive())
			return p;
		if (p == int.class) return Integer.class;
		if (p == long.class) return Long.class;
		if (p == boolean.class) return Boolean.class;
		if (p == double.class) return Double.class;
		if (p == float.class) return Float.class;
		if (p == short.class) return Short.class;
		if (p == byte.class) return Byte.class;
		return Character.class;
	}
}
