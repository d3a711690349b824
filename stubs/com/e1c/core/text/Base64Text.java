/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * Text marked as Base64-encoded bytes.
 */
package com.e1c.core.text;

public final class Base64Text {

	public final String text;

	public Base64Text(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
