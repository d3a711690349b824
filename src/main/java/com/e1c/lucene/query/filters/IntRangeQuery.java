/*
 * Point range query over int values that keeps the boxed bounds, the int twin of LongRangeQuery:
 * a null bound becomes the full int range, an exclusive bound steps one inward, and the bounds
 * are encoded with IntPoint.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.util.function.Function;

import org.apache.lucene.document.IntPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class IntRangeQuery extends TypedRangeQuery<Integer> {
    public static final int MIN_VALUE = Integer.MIN_VALUE;
    public static final int MAX_VALUE = Integer.MAX_VALUE;

    public IntRangeQuery(String field, Integer[] lowerValue, Integer[] upperValue) {
        // Both bound arrays are encoded with IntPoint, four bytes per dimension, and the boxed
        // arrays are kept by the parent. A null or empty array makes pack throw.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        return Integer.toString(IntPoint.decodeDimension(value, 0));
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // This path is taken only when the function returns the very same String instance. Any
        // other result, even an equal string, builds a new query with the same typed bounds.
        if (oldField == newField)
            return this;
        return new IntRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static IntRangeQuery newRange(String field, Integer lowerValue, Integer upperValue) {
        // Missing bounds become Integer.MIN_VALUE or MAX_VALUE, so newRange(f, 10, null) matches
        // every int from 10 upward.
        return new IntRangeQuery(field,
                new Integer[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new Integer[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static IntRangeQuery newRange(String field, Integer lowerValue, Integer upperValue, boolean includesLower, boolean includesUpper) {
        int vLo = lowerValue == null ? MIN_VALUE : lowerValue;
        int vUp = upperValue == null ? MAX_VALUE : upperValue;
        // A null side keeps its full-range default and is never shifted. Example: lower 5
        // exclusive and upper 5 exclusive become 6 and 4, a range that holds no value.
        vLo = includesLower || lowerValue == null ? vLo : makeExclusiveLower(vLo);
        vUp = includesUpper || upperValue == null ? vUp : makeExclusiveUpper(vUp);
        return newRange(field, vLo, vUp);
    }

    public static IntRangeQuery newRange(String field, Integer[] lowerValue, Integer[] upperValue) {
        // checkArgs rejects a null field or a null bound array; an empty array still fails later
        // in pack.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new IntRangeQuery(field, lowerValue, upperValue);
    }

    public static int makeExclusiveLower(int value) {
        // At MAX_VALUE the value is returned unchanged instead of wrapping to MIN_VALUE through
        // overflow.
        if (value == MAX_VALUE)
            return value;
        return value + 1;
    }

    public static int makeExclusiveUpper(int value) {
        // At MIN_VALUE the value is returned unchanged, because subtracting one would wrap around
        // to MAX_VALUE.
        if (value == MIN_VALUE)
            return value;
        return value - 1;
    }

    /** A null bound gives MIN_VALUE; otherwise intValue narrows first, then exclusivity applies. */
    public static int lowerValue(Number lowerValue, RangeType type) {
        int lower = MIN_VALUE;
        if (lowerValue != null) {
            lower = lowerValue.intValue();
            // Only ExclusiveExclusive and ExclusiveInclusive shift the lower end. For example, 7L
            // with ExclusiveInclusive gives 8.
            if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
                lower = makeExclusiveLower(lower);
        }
        return lower;
    }

    public static int upperValue(Number upperValue, RangeType type) {
        int upper = MAX_VALUE;
        if (upperValue != null) {
            upper = upperValue.intValue();
            // ExclusiveExclusive and InclusiveExclusive step the upper end down by one. For
            // example, 7 becomes 6; MIN_VALUE stays MIN_VALUE.
            if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
                upper = makeExclusiveUpper(upper);
        }
        return upper;
    }

    public static BytesRef pack(Integer ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // Dimension i is written at byte offset 4i, for example 0 and 4 for a two-dimensional
        // point in 8 bytes.
        byte[] packed = new byte[point.length * Integer.BYTES];
        for (int dim = 0; dim < point.length; dim++) {
            IntPoint.encodeDimension(point[dim], packed, dim * Integer.BYTES);
        }
        return new BytesRef(packed);
    }
}
