/*
 * Replacement of the maker's base library com.e1c.core.text: only the members this project calls.
 * Bytes held as hex text; toString gives the text, getDecodedBytes the bytes again.
 */
package com.e1c.core.text;

import com.e1c.base.BytesSegment;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.IHexData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HexFormat;
import java.util.function.Supplier;

public final class HexData implements IHexData {

	private final String text;

	private HexData(String text) {
		this.text = text;
	}

	/** Reads the whole stream that source opens and keeps its bytes as hex text. */
	public static HexData toText(Supplier<InputStream> source) {
		try (InputStream in = source.get()) {
			return new HexData(HexFormat.of().formatHex(in.readAllBytes()));
		} catch (IOException e) {
			throw new UncheckedError(e);
		}
	}

	@Override
	public BytesSegment getDecodedBytes() {
		return new BytesSegment(HexFormat.of().parseHex(text));
	}

	@Override
	public String toString() {
		return text;
	}
}
