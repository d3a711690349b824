/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import com.e1c.base.text.IHexData;

public final class ConvertObjectToBytes extends DirectConvert<Object, byte[]> {

	public static final ConvertObjectToBytes Instance = new ConvertObjectToBytes();

	private ConvertObjectToBytes() {
		super(Object.class, byte[].class);
	}

	@Override
	protected byte[] doConvert(Object value) {
		if (value instanceof byte[])
			return (byte[]) value;
		if (value instanceof IHexData)
			return ((IHexData) value).getDecodedBytes().getSegment();
		if (value instanceof String)
			return ConvertStringToBytes.Instance.convert((String) value);
		throw unsupported(value);
	}
}
