/*
 * A field that a query is extended to, with the boost given to matches in it.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Immutable;

@Immutable
public final class SearchField {

	public final String name;
	public final float boost;

	public SearchField(String name, float boost) {
		this.name = name;
		this.boost = boost;
	}
}
