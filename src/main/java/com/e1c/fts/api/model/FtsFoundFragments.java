/*
 * The fragments found in one document of search results; Empty when none were requested.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Immutable;

@Immutable
public final class FtsFoundFragments {

	public static final FtsFoundFragments Empty = new FtsFoundFragments(new FtsFoundFragment[0]);

	public final FtsFoundFragment[] fragments;

	public FtsFoundFragments(FtsFoundFragment[] fragments) {
		this.fragments = fragments;
	}
}
