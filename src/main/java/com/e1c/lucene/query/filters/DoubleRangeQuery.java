/*
 * Point range query over double values that keeps the boxed bounds, in the pattern of
 * LongRangeQuery: a null bound becomes an infinity, an exclusive bound moves to the adjacent
 * double (DoublePoint.nextUp/nextDown), and the bounds are encoded with DoublePoint.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.util.function.Function;

import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

/**
 * Builds point range queries on double fields while keeping the boxed bound arrays for
 * replaceField. The extremes are the two infinities, so an open side also covers every finite
 * value. The boolean newRange computes its bounds inline rather than through lowerValue and
 * upperValue. Those helpers accept any Number and convert it to double before stepping. pack
 * writes 8 bytes per dimension with DoublePoint.
 */
public class DoubleRangeQuery extends TypedRangeQuery<Double> {
    public static final double MIN_VALUE = Double.NEGATIVE_INFINITY;
    public static final double MAX_VALUE = Double.POSITIVE_INFINITY;

    public DoubleRangeQuery(String field, Double[] lowerValue, Double[] upperValue) {
        // Both arrays are packed before the superclass constructor, so a null or empty array
        // throws IllegalArgumentException here.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        // Decodes 8 bytes from offset 0; value must hold only the dimension being printed.
        return Double.toString(DoublePoint.decodeDimension(value, 0));
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The strings are compared by reference: only the identical String instance returns this
        // query.
        if (oldField == newField)
            return this;
        return new DoubleRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static DoubleRangeQuery newRange(String field, Double lowerValue, Double upperValue) {
        // Null becomes an infinity. The Double values are otherwise used as given, as inclusive
        // bounds.
        return new DoubleRangeQuery(field,
                new Double[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new Double[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static DoubleRangeQuery newRange(String field, Double lowerValue, Double upperValue, boolean includesLower, boolean includesUpper) {
        double vLo = lowerValue == null ? MIN_VALUE : lowerValue;
        double vUp = upperValue == null ? MAX_VALUE : upperValue;
        // A null bound skips the step, so an open side stays at infinity. With an exclusive upper
        // of 1.0, vUp becomes the largest double below 1.0.
        vLo = includesLower || lowerValue == null ? vLo : makeExclusiveLower(vLo);
        vUp = includesUpper || upperValue == null ? vUp : makeExclusiveUpper(vUp);
        // The primitive doubles are boxed, which selects the Double overload rather than the array
        // one.
        return newRange(field, vLo, vUp);
    }

    public static DoubleRangeQuery newRange(String field, Double[] lowerValue, Double[] upperValue) {
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        // checkArgs rejects a null field or null array before pack runs in the constructor.
        return new DoubleRangeQuery(field, lowerValue, upperValue);
    }

    public static double makeExclusiveLower(double value) {
        // DoublePoint.nextUp also steps -0.0 to +0.0, which Math.nextUp does not do, because the
        // two zeros encode to different bytes.
        return DoublePoint.nextUp(value);
    }

    public static double makeExclusiveUpper(double value) {
        return DoublePoint.nextDown(value);
    }

    /** A null bound gives MIN_VALUE; otherwise doubleValue converts first, then exclusivity applies. */
    public static double lowerValue(Number lowerValue, RangeType type) {
        double lower = MIN_VALUE;
        if (lowerValue != null) {
            // doubleValue may round. A Long of 9007199254740993 becomes 9007199254740992.0, and
            // any exclusive step starts from that rounded value.
            lower = lowerValue.doubleValue();
            if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
                lower = makeExclusiveLower(lower);
        }
        return lower;
    }

    public static double upperValue(Number upperValue, RangeType type) {
        double upper = MAX_VALUE;
        if (upperValue != null) {
            upper = upperValue.doubleValue();
            if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
                upper = makeExclusiveUpper(upper);
        }
        return upper;
    }

    public static BytesRef pack(Double ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // Double.BYTES is 8, so dimension dim starts at dim * 8. A null element fails when it is
        // unboxed for encodeDimension.
        byte[] packed = new byte[point.length * Double.BYTES];
        for (int dim = 0; dim < point.length; dim++) {
            DoublePoint.encodeDimension(point[dim], packed, dim * Double.BYTES);
        }
        return new BytesRef(packed);
    }
}
