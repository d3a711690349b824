/*
 * Attribute id plus value type, and the Lucene field name made of them. A typed field is named
 * "id$Type" (for example "price$Int32"); an Unknown type keeps the bare id. parse reverses this:
 * a name without a known type suffix gives the whole name with type Unknown.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Immutable;

import java.util.HashMap;
import java.util.Map;

@Immutable
public final class FtsAttrId {

	private static final char TypeSeparator = '$';

	private static final Map<String, FtsType> typesByName = new HashMap<>();

	static {
		for (FtsType t : FtsType.values()) {
			if (t != FtsType.Unknown)
				typesByName.put(t.name(), t);
		}
	}

	public final String id;
	public final FtsType type;

	private FtsAttrId(String id, FtsType type) {
		this.id = id;
		this.type = type;
	}

	public static String makeFullName(String attrId, FtsType type) {
		if (type == FtsType.Unknown)
			return attrId;
		return attrId + TypeSeparator + type.name();
	}

	public static String makeFullName(FtsAttr attr) {
		return makeFullName(attr.id, attr.type);
	}

	public static FtsAttrId parse(String fullName) {
		int i = fullName.lastIndexOf(TypeSeparator);
		if (i > 0) {
			FtsType type = typesByName.get(fullName.substring(i + 1));
			if (type != null)
				return new FtsAttrId(fullName.substring(0, i), type);
		}
		return new FtsAttrId(fullName, FtsType.Unknown);
	}

	public static String parseId(String fullName) {
		return parse(fullName).id;
	}
}
