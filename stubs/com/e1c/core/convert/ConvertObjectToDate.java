/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.Date;

public final class ConvertObjectToDate extends DirectConvert<Object, Date> {

	public static final ConvertObjectToDate Instance = new ConvertObjectToDate();

	private ConvertObjectToDate() {
		super(Object.class, Date.class);
	}

	@Override
	protected Date doConvert(Object value) {
		return value instanceof Date ? (Date) value : new Date(toEpochMilli(value));
	}
}
