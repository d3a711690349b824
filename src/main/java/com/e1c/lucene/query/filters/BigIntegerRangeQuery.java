/*
 * Point range query over BigInteger values that keeps the typed bounds, in the pattern of
 * LongRangeQuery. Values are encoded with the sandbox BigIntegerPoint (16 bytes, signed 128-bit),
 * the same point the index converter writes; a null bound becomes that point's MIN or MAX value.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.math.BigInteger;
import java.util.function.Function;

import org.apache.lucene.document.BigIntegerPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

/**
 * Builds point range queries on BigInteger fields and keeps the typed bound arrays next to their
 * packed form, so replaceField can rebuild the query on a new field name. Callers go through
 * newRange. The single-value form maps null to the signed 128-bit extremes, and the boolean form
 * first runs each bound through lowerValue or upperValue. Exclusivity becomes a one-step move
 * inward, because the packed range is inclusive at both ends. The array form validates its
 * arguments, then the constructor packs both arrays.
 */
public class BigIntegerRangeQuery extends TypedRangeQuery<BigInteger> {
    public static final BigInteger MIN_VALUE = BigIntegerPoint.MIN_VALUE;
    public static final BigInteger MAX_VALUE = BigIntegerPoint.MAX_VALUE;

    public BigIntegerRangeQuery(String field, BigInteger[] lowerValue, BigInteger[] upperValue) {
        // pack runs on both arrays before the superclass constructor, so a null or empty array
        // throws IllegalArgumentException there.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        // Decodes from offset 0, so value must be the 16 bytes of one dimension; the dimension
        // index is not used.
        return BigIntegerPoint.decodeDimension(value, 0).toString();
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The strings are compared by reference, so an equal but distinct String from the function
        // still yields a new query over the same typed bounds.
        if (oldField == newField)
            return this;
        return new BigIntegerRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static BigIntegerRangeQuery newRange(String field, BigInteger lowerValue, BigInteger upperValue) {
        return new BigIntegerRangeQuery(field,
                new BigInteger[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new BigInteger[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static BigIntegerRangeQuery newRange(String field, BigInteger lowerValue, BigInteger upperValue, boolean includesLower, boolean includesUpper) {
        // Each helper only reads its own side of the RangeType. For example, includesLower=false
        // with a lower value of 10 gives a lower bound of 11, while includesUpper=true leaves the
        // upper value unchanged.
        return newRange(field,
                lowerValue(lowerValue, includesLower ? RangeType.InclusiveInclusive : RangeType.ExclusiveInclusive),
                upperValue(upperValue, includesUpper ? RangeType.InclusiveInclusive : RangeType.InclusiveExclusive));
    }

    public static BigIntegerRangeQuery newRange(String field, BigInteger[] lowerValue, BigInteger[] upperValue) {
        // checkArgs rejects a null field or a null bound array before any packing.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new BigIntegerRangeQuery(field, lowerValue, upperValue);
    }

    public static BigInteger makeExclusiveLower(BigInteger value) {
        // At or above MAX_VALUE no larger value fits in 128 bits, so the bound is returned
        // unchanged and MAX_VALUE stays matched; otherwise 5 becomes 6.
        if (value.compareTo(MAX_VALUE) >= 0)
            return value;
        return value.add(BigInteger.ONE);
    }

    public static BigInteger makeExclusiveUpper(BigInteger value) {
        // At or below MIN_VALUE there is no smaller encodable value, so the bound is kept;
        // otherwise -5 becomes -6.
        if (value.compareTo(MIN_VALUE) <= 0)
            return value;
        return value.subtract(BigInteger.ONE);
    }

    /** A null bound gives MIN_VALUE, so exclusivity is not applied to it. */
    public static BigInteger lowerValue(BigInteger lowerValue, RangeType type) {
        if (lowerValue == null)
            return MIN_VALUE;
        if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
            return makeExclusiveLower(lowerValue);
        return lowerValue;
    }

    public static BigInteger upperValue(BigInteger upperValue, RangeType type) {
        if (upperValue == null)
            return MAX_VALUE;
        if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
            return makeExclusiveUpper(upperValue);
        return upperValue;
    }

    public static BytesRef pack(BigInteger ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // BigIntegerPoint.BYTES is 16, so a two-dimensional point packs into 32 bytes with the
        // second value at offset 16. A value outside the signed 128-bit range cannot be written
        // into its 16 bytes.
        byte[] packed = new byte[point.length * BigIntegerPoint.BYTES];
        for (int dim = 0; dim < point.length; dim++) {
            BigIntegerPoint.encodeDimension(point[dim], packed, dim * BigIntegerPoint.BYTES);
        }
        return new BytesRef(packed);
    }
}
