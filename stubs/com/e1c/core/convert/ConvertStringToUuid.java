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
		// The 32 hex digits of a UUID without its dashes are accepted as well.
		String text = value.trim();
		if (text.length() == 32)
			text = text.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5");
		return UUID.fromString(text);
	}
}
