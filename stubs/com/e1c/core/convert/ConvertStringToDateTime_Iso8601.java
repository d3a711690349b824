/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import com.e1c.core.time.DateTime;

public final class ConvertStringToDateTime_Iso8601 extends DirectConvert<String, DateTime> {

	public static final ConvertStringToDateTime_Iso8601 Instance = new ConvertStringToDateTime_Iso8601();

	private ConvertStringToDateTime_Iso8601() {
		super(String.class, DateTime.class);
	}

	@Override
	protected DateTime doConvert(String value) {
		return new DateTime(parseIso8601(value));
	}
}
