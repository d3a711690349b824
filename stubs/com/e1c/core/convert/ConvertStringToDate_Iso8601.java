/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.Date;

public final class ConvertStringToDate_Iso8601 extends DirectConvert<String, Date> {

	public static final ConvertStringToDate_Iso8601 Instance = new ConvertStringToDate_Iso8601();

	private ConvertStringToDate_Iso8601() {
		super(String.class, Date.class);
	}

	@Override
	protected Date doConvert(String value) {
		return new Date(parseIso8601(value));
	}
}
