/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.time.LocalTime;

/** Time of day as hh:mm[:ss[.fff]], turned into milliseconds since midnight. */
public final class ConvertStringToTimeOfDay extends DirectConvert<String, Integer> {

	public static final ConvertStringToTimeOfDay Instance = new ConvertStringToTimeOfDay();

	private ConvertStringToTimeOfDay() {
		super(String.class, Integer.class);
	}

	@Override
	protected Integer doConvert(String value) {
		return (int) (LocalTime.parse(value.trim()).toNanoOfDay() / 1_000_000);
	}
}
