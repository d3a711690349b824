/*
 * Point range query over float values that keeps the boxed bounds, in the pattern of
 * LongRangeQuery: a null bound becomes an infinity, an exclusive bound moves to the adjacent
 * float (FloatPoint.nextUp/nextDown), and the bounds are encoded with FloatPoint.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.util.function.Function;

import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class FloatRangeQuery extends TypedRangeQuery<Float> {
    public static final float MIN_VALUE = Float.NEGATIVE_INFINITY;
    public static final float MAX_VALUE = Float.POSITIVE_INFINITY;

    public FloatRangeQuery(String field, Float[] lowerValue, Float[] upperValue) {
        // Each bound array is packed into FloatPoint bytes, four per dimension, and passed to the
        // parent along with the boxed arrays. A null or empty array makes pack throw before the
        // query exists.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        return Float.toString(FloatPoint.decodeDimension(value, 0));
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The query itself is returned only when the function gives back the identical String
        // instance. Otherwise a new query is built on the new field with the same typed bounds.
        if (oldField == newField)
            return this;
        return new FloatRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static FloatRangeQuery newRange(String field, Float lowerValue, Float upperValue) {
        // Missing bounds widen to infinity, so newRange(f, null, 2f) matches every value up to and
        // including 2.
        return new FloatRangeQuery(field,
                new Float[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new Float[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static FloatRangeQuery newRange(String field, Float lowerValue, Float upperValue, boolean includesLower, boolean includesUpper) {
        float vLo = lowerValue == null ? MIN_VALUE : lowerValue;
        float vUp = upperValue == null ? MAX_VALUE : upperValue;
        // Only a given bound is shifted; a null side stays infinite. Example: an exclusive lower
        // 1.0 becomes the next float above 1.0, so 1.0 itself no longer matches. The floats are
        // boxed back and go through the three-argument overload.
        vLo = includesLower || lowerValue == null ? vLo : makeExclusiveLower(vLo);
        vUp = includesUpper || upperValue == null ? vUp : makeExclusiveUpper(vUp);
        return newRange(field, vLo, vUp);
    }

    public static FloatRangeQuery newRange(String field, Float[] lowerValue, Float[] upperValue) {
        // checkArgs rejects a null field or a null bound array before pack runs in the
        // constructor.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new FloatRangeQuery(field, lowerValue, upperValue);
    }

    public static float makeExclusiveLower(float value) {
        // FloatPoint.nextUp maps -0f to +0f, because the point encoding keeps the two zeros as
        // separate values. Any other value steps to the next representable float above it.
        return FloatPoint.nextUp(value);
    }

    public static float makeExclusiveUpper(float value) {
        return FloatPoint.nextDown(value);
    }

    /** A null bound gives MIN_VALUE; otherwise floatValue converts first, then exclusivity applies. */
    public static float lowerValue(Number lowerValue, RangeType type) {
        float lower = MIN_VALUE;
        if (lowerValue != null) {
            lower = lowerValue.floatValue();
            // Only ExclusiveExclusive and ExclusiveInclusive exclude the lower end. Other types,
            // including null, keep the converted value as it is.
            if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
                lower = makeExclusiveLower(lower);
        }
        return lower;
    }

    public static float upperValue(Number upperValue, RangeType type) {
        float upper = MAX_VALUE;
        if (upperValue != null) {
            upper = upperValue.floatValue();
            // The upper end is excluded only by ExclusiveExclusive and InclusiveExclusive. For
            // example, 3f with InclusiveExclusive becomes the largest float below 3.
            if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
                upper = makeExclusiveUpper(upper);
        }
        return upper;
    }

    public static BytesRef pack(Float ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // Dimension i fills bytes [4i, 4i+4). For example, two values give an 8-byte array with
        // the second value starting at offset 4.
        byte[] packed = new byte[point.length * Float.BYTES];
        for (int dim = 0; dim < point.length; dim++) {
            FloatPoint.encodeDimension(point[dim], packed, dim * Float.BYTES);
        }
        return new BytesRef(packed);
    }
}
