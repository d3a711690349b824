/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.Date;

public final class ConvertLongToDate extends DirectConvert<Long, Date> {

	public static final ConvertLongToDate Instance = new ConvertLongToDate();

	private ConvertLongToDate() {
		super(Long.class, Date.class);
	}

	@Override
	protected Date doConvert(Long value) {
		return new Date(value);
	}
}
