/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 * Hands the value on unchanged; origin and target are the one given type.
 */
package com.e1c.core.convert;

public final class ConvertSameTypes<T> extends DirectConvert<T, T> {

	public ConvertSameTypes(Class<T> type) {
		super(type, type);
	}

	@Override
	protected T doConvert(T value) {
		return value;
	}
}
