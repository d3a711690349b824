/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import com.e1c.core.time.DateTime;

/** A DateTime from a DateTime, IDateTime, java.util.Date, milliseconds or ISO-8601 text. */
public final class ConvertObjectToDateTime extends DirectConvert<Object, DateTime> {

	public static final ConvertObjectToDateTime Instance = new ConvertObjectToDateTime();

	private ConvertObjectToDateTime() {
		super(Object.class, DateTime.class);
	}

	@Override
	protected DateTime doConvert(Object value) {
		return value instanceof DateTime ? (DateTime) value : new DateTime(toEpochMilli(value));
	}
}
