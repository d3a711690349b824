/*
 * Builds Lucene point range queries over long values that also keep the boxed bounds, so the field
 * can be swapped later and the bounds read back. The static newRange helpers turn a null bound
 * into the full long range and an exclusive bound into an inclusive one one step inward. pack then
 * encodes each bound with LongPoint before the base class receives the bytes.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.util.function.Function;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class LongRangeQuery extends TypedRangeQuery<Long> {
    public static final long MIN_VALUE = Long.MIN_VALUE;
    public static final long MAX_VALUE = Long.MAX_VALUE;

    public LongRangeQuery(String field, Long[] lowerValue, Long[] upperValue) {
        // pack runs on each bound array before the super constructor, so a null or empty array
        // fails here with IllegalArgumentException.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        // The long is decoded from the first eight bytes of value.
        return Long.toString(LongPoint.decodeDimension(value, 0));
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // This is a reference comparison, so this query is returned only when the function hands
        // back the identical String instance; an equal but distinct string still builds a new
        // query.
        if (oldField == newField)
            return this;
        return new LongRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static LongRangeQuery newRange(String field, Long lowerValue, Long upperValue) {
        // A null bound becomes MIN_VALUE or MAX_VALUE, so newRange(f, null, 5L) matches every long
        // up to and including 5.
        return new LongRangeQuery(field,
                new Long[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new Long[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static LongRangeQuery newRange(String field, Long lowerValue, Long upperValue, boolean includesLower, boolean includesUpper) {
        long vLo = lowerValue == null ? MIN_VALUE : lowerValue;
        long vUp = upperValue == null ? MAX_VALUE : upperValue;
        // Exclusive bounds are made inclusive by stepping inward: newRange(f, 3L, 7L, false,
        // false) searches 4 through 6. A null bound stays open whatever its flag.
        vLo = includesLower || lowerValue == null ? vLo : makeExclusiveLower(vLo);
        vUp = includesUpper || upperValue == null ? vUp : makeExclusiveUpper(vUp);
        // The primitive bounds box to Long, which selects the two-Long overload.
        return newRange(field, vLo, vUp);
    }

    public static LongRangeQuery newRange(String field, Long[] lowerValue, Long[] upperValue) {
        // Of the three factories, only this one runs PointRangeQuery.checkArgs before
        // construction.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new LongRangeQuery(field, lowerValue, upperValue);
    }

    public static long makeExclusiveLower(long value) {
        // MAX_VALUE has no successor, so it is kept as is instead of overflowing to MIN_VALUE.
        if (value == MAX_VALUE)
            return value;
        return value + 1;
    }

    public static long makeExclusiveUpper(long value) {
        if (value == MIN_VALUE)
            return value;
        return value - 1;
    }

    /**
     * A null bound gives MIN_VALUE whatever the type, so exclusivity is not applied to it.
     * Otherwise longValue narrows first, so 2.9 becomes 2 and an exclusive lower type then gives
     * 3.
     */
    public static long lowerValue(Number lowerValue, RangeType type) {
        long lower = MIN_VALUE;
        if (lowerValue != null) {
            lower = lowerValue.longValue();
            if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
                lower = makeExclusiveLower(lower);
        }
        return lower;
    }

    public static long upperValue(Number upperValue, RangeType type) {
        long upper = MAX_VALUE;
        if (upperValue != null) {
            upper = upperValue.longValue();
            if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
                upper = makeExclusiveUpper(upper);
        }
        return upper;
    }

    public static BytesRef pack(Long ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // Each dimension takes Long.BYTES (8) bytes, so two values pack into 16 bytes with the
        // second starting at offset 8.
        byte[] packed = new byte[point.length * Long.BYTES];

        for (int dim = 0; dim < point.length; dim++) {
            LongPoint.encodeDimension(point[dim], packed, dim * Long.BYTES);
        }

        return new BytesRef(packed);
    }
}
