/*
 * The attribute schemas of an index: for an attribute id, the types its values are indexed under.
 */
package com.e1c.fts.api.core;

import com.e1c.fts.api.model.FtsType;

public interface IFtsIndexSchemas {

	/** Types known for the attribute; an empty array when the schemas do not know it. */
	FtsType[] getAttrTypes(String attrId);
}
