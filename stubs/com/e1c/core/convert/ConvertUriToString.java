/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.net.URI;

public final class ConvertUriToString extends DirectConvert<URI, String> {

	public static final ConvertUriToString Instance = new ConvertUriToString();

	private ConvertUriToString() {
		super(URI.class, String.class);
	}

	@Override
	protected String doConvert(URI value) {
		return value.toString();
	}
}
