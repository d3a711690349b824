/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 */
package com.e1c.core.convert;

import java.util.Base64;

import com.e1c.base.BytesSegment;
import com.e1c.core.text.Base64Text;

public final class ConvertBase64ToBytesSegment extends DirectConvert<Base64Text, BytesSegment> {

	public static final ConvertBase64ToBytesSegment Instance = new ConvertBase64ToBytesSegment();

	private ConvertBase64ToBytesSegment() {
		super(Base64Text.class, BytesSegment.class);
	}

	@Override
	protected BytesSegment doConvert(Base64Text value) {
		return new BytesSegment(Base64.getMimeDecoder().decode(value.text));
	}
}
