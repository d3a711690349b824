/*
 * Indexes a BigDecimal as a one-dimension 16-byte point. The bytes are the SortableBytes form of
 * the value rounded down (FLOOR) to 26 significant digits, padded or cut to 16 bytes, so byte order
 * matches numeric order. nextUp/nextDown give the neighbouring values at that precision, which
 * range queries use for exclusive bounds.
 */
package com.e1c.lucene.document;

import com.e1c.lucene.query.SortableBytes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Arrays;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.util.BytesRef;

public final class BigDecimalPoint extends Field {
	public static final int BYTES = 16;
	/** Significant digits that fit the point: 13 bytes after the marker and exponent, two per byte. */
	public static final int DIGITS = 26;
	/** Beyond the encodable exponent range, so they sort below and above every other value. */
	public static final BigDecimal MIN_VALUE = new BigDecimal(BigInteger.ONE.negate(), -40000);
	public static final BigDecimal MAX_VALUE = new BigDecimal(BigInteger.ONE, -40000);

	private static final MathContext FLOOR = new MathContext(DIGITS, RoundingMode.FLOOR);
	private static final FieldType TYPE = new FieldType();
	static {
		TYPE.setDimensions(1, BYTES);
		TYPE.freeze();
	}

	public BigDecimalPoint(String name, BigDecimal value) {
		super(name, TYPE);
		byte[] packed = new byte[BYTES];
		encodeDimension(value, packed, 0);
		fieldsData = new BytesRef(packed);
	}

	public static void encodeDimension(BigDecimal value, byte[] dest, int offset) {
		byte[] sortable = SortableBytes.fromBigDecimal(value.round(FLOOR));
		int len = Math.min(sortable.length, BYTES);
		System.arraycopy(sortable, 0, dest, offset, len);
		// Negative forms end with 0xFF, positive ones with 0x00, so padding keeps the order.
		Arrays.fill(dest, offset + len, offset + BYTES, sortable[0] == SortableBytes.NEGATIVE ? (byte) 0xFF : 0);
	}

	public static BigDecimal decodeDimension(byte[] value, int offset) {
		return SortableBytes.toBigDecimal(new BytesRef(value, offset, BYTES));
	}

	/** Decodes the SortableBytes form, whole or as held in the point. */
	public static BigDecimal toBigDecimal(BytesRef bytes) {
		return SortableBytes.toBigDecimal(bytes);
	}

	/** The smallest value the point holds that is greater than value. */
	public static BigDecimal nextUp(BigDecimal value) {
		BigDecimal r = value.round(FLOOR);
		if (r.signum() == 0)
			return new BigDecimal(BigInteger.ONE, -SortableBytes.MIN_EXPONENT + 1);
		int step = r.precision() - r.scale() - DIGITS;
		// Going up from -10^k the exponent drops, so one more digit becomes available.
		if (r.signum() < 0 && r.stripTrailingZeros().unscaledValue().equals(BigInteger.ONE.negate()))
			step--;
		return r.add(BigDecimal.ONE.scaleByPowerOfTen(step));
	}

	/** The greatest value the point holds that is less than value. */
	public static BigDecimal nextDown(BigDecimal value) {
		return nextUp(value.negate()).negate();
	}
}
