/*
 * Replacement of the maker's base library com.e1c.base.text: only the members this project calls.
 * Bytes given as hex text; getDecodedBytes decodes them.
 */
package com.e1c.base.text;

import com.e1c.base.BytesSegment;

public interface IHexData {

	BytesSegment getDecodedBytes();
}
