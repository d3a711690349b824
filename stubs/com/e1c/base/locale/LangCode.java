/*
 * Replacement of the maker's base library com.e1c.base.locale: only the members this project
 * calls. A language code such as "en" or "rus", compared by its code string; Empty has "".
 */
package com.e1c.base.locale;

import java.util.Objects;

public final class LangCode {

	public static final LangCode Empty = new LangCode("");

	public final String code;

	public LangCode(String code) {
		this.code = Objects.requireNonNull(code);
	}

	public static LangCode of(String code) {
		return code.isEmpty() ? Empty : new LangCode(code);
	}

	public boolean isEmpty() {
		return code.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof LangCode && code.equals(((LangCode) o).code));
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
