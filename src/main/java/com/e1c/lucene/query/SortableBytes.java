/*
 * Byte forms of BigDecimal and BigInteger whose unsigned byte order is the numeric order, used for
 * stored values and, cut to 16 bytes, by BigDecimalPoint. Layout: a sign marker byte, a 2-byte
 * biased decimal exponent e (value = 0.d1d2... * 10^e), then the significant digits two per byte
 * as nibbles digit+1. For negatives everything after the marker is inverted and 0xFF ends the form.
 * Exponents above the range give the MAX/MIN marker, below it zero.
 */
package com.e1c.lucene.query;

import com.e1c.lucene.document.BigDecimalPoint;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.lucene.util.BytesRef;

public final class SortableBytes {
	public static final byte BELOW_ALL = 0;
	public static final byte NEGATIVE = 1;
	public static final byte ZERO = 2;
	public static final byte POSITIVE = 3;
	public static final byte ABOVE_ALL = 4;
	public static final int MIN_EXPONENT = -32768;
	public static final int MAX_EXPONENT = 32767;

	private SortableBytes() {
	}

	public static byte[] fromBigInt(BigInteger value) {
		return fromBigDecimal(new BigDecimal(value));
	}

	public static BigInteger toBigInt(BytesRef bytes) {
		return toBigDecimal(bytes).toBigIntegerExact();
	}

	public static byte[] fromBigDecimal(BigDecimal value) {
		int sign = value.signum();
		if (sign == 0)
			return new byte[] { ZERO };
		BigDecimal abs = value.abs().stripTrailingZeros();
		String digits = abs.unscaledValue().toString();
		long e = (long) digits.length() - abs.scale();
		if (e > MAX_EXPONENT)
			return new byte[] { sign > 0 ? ABOVE_ALL : BELOW_ALL };
		if (e < MIN_EXPONENT)
			return new byte[] { ZERO };
		int n = digits.length();
		byte[] out = new byte[3 + (n + 1) / 2 + (sign < 0 ? 1 : 0)];
		out[0] = sign > 0 ? POSITIVE : NEGATIVE;
		int biased = (int) e - MIN_EXPONENT;
		out[1] = (byte) (biased >>> 8);
		out[2] = (byte) biased;
		for (int i = 0; i < n; i++) {
			int nibble = digits.charAt(i) - '0' + 1;
			out[3 + i / 2] |= (i % 2 == 0) ? nibble << 4 : nibble;
		}
		if (sign < 0) {
			for (int i = 1; i < out.length - 1; i++)
				out[i] = (byte) ~out[i];
			out[out.length - 1] = (byte) 0xFF;
		}
		return out;
	}

	public static BigDecimal toBigDecimal(BytesRef bytes) {
		byte[] b = bytes.bytes;
		int o = bytes.offset;
		switch (b[o]) {
		case BELOW_ALL:
			return BigDecimalPoint.MIN_VALUE;
		case ZERO:
			return BigDecimal.ZERO;
		case ABOVE_ALL:
			return BigDecimalPoint.MAX_VALUE;
		case NEGATIVE:
		case POSITIVE:
			break;
		default:
			throw new IllegalArgumentException("Not a sortable decimal: " + bytes);
		}
		boolean negative = b[o] == NEGATIVE;
		int inv = negative ? 0xFF : 0;
		int e = ((((b[o + 1] ^ inv) & 0xFF) << 8) | ((b[o + 2] ^ inv) & 0xFF)) + MIN_EXPONENT;
		StringBuilder digits = new StringBuilder();
		for (int i = o + 3; i < o + bytes.length; i++) {
			int x = (b[i] ^ inv) & 0xFF;
			if ((x >>> 4) == 0)
				break;
			digits.append((char) ('0' + (x >>> 4) - 1));
			if ((x & 0xF) == 0)
				break;
			digits.append((char) ('0' + (x & 0xF) - 1));
		}
		BigDecimal result = new BigDecimal(new BigInteger(digits.toString()), digits.length() - e);
		return negative ? result.negate() : result;
	}
}
