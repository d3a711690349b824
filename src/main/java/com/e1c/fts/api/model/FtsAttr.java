/*
 * One attribute of an indexed document: its id, value, value type and whether Lucene stores the
 * value besides indexing it.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Immutable;

@Immutable
public final class FtsAttr {

	public final String id;
	public final Object value;
	public final FtsType type;
	public final boolean stored;

	private FtsAttr(String id, Object value, FtsType type, boolean stored) {
		this.id = id;
		this.value = value;
		this.type = type;
		this.stored = stored;
	}

	/** An attribute whose value is both indexed and stored. */
	public static FtsAttr stored(String id, Object value, FtsType type) {
		return new FtsAttr(id, value, type, true);
	}
}
