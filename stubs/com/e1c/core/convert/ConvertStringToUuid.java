/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.UUID;

public final class ConvertStringToUuid extends DirectConvert<String, UUID> {

	public static final ConvertStringToUuid Instance = new ConvertStringToUuid();

	private ConvertStringToUuid() {
		super(String.class, UUID.class);
	}

	@Override
	protected UUID doConvert(String value) {
		return UUID.fromString(value.trim());
	}
}
