/*
 * Point range query over BigDecimal values that keeps the typed bounds, in the pattern of
 * LongRangeQuery. Values are encoded with BigDecimalPoint, the point the index converter writes;
 * a null bound becomes that point's MIN or MAX value, and an exclusive bound moves to the next
 * value the point can tell apart.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;
import com.e1c.lucene.document.BigDecimalPoint;

import java.math.BigDecimal;
import java.util.function.Function;

import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

/**
 * Turns BigDecimal bounds into the packed bytes of a point range and keeps the typed arrays, so
 * replaceField can rebuild the query on another field without decoding. Callers start at newRange.
 * The single-value form maps null to MIN_VALUE or MAX_VALUE. The boolean form first passes each
 * bound through lowerValue or upperValue. The array form checks its arguments before construction.
 * In every form the constructor packs both arrays through pack, one dimension after another.
 */
public class BigDecimalRangeQuery extends TypedRangeQuery<BigDecimal> {
    public static final BigDecimal MIN_VALUE = BigDecimalPoint.MIN_VALUE;
    public static final BigDecimal MAX_VALUE = BigDecimalPoint.MAX_VALUE;

    public BigDecimalRangeQuery(String field, BigDecimal[] lowerValue, BigDecimal[] upperValue) {
        // Both bound arrays are packed before the superclass constructor runs, so a null or empty
        // array throws IllegalArgumentException from pack here; only the byte arrays of the two
        // BytesRef results are passed on.
        super(field, lowerValue, upperValue, pack(lowerValue).bytes, pack(upperValue).bytes);
    }

    protected String toString(int dimension, byte[] value) {
        // Only offset 0 is decoded, so value must hold the bytes of a single dimension rather than
        // the whole packed point; dimension itself is not read.
        return BigDecimalPoint.decodeDimension(value, 0).toString();
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The strings are compared by reference. The query itself comes back only when the
        // function returns the very same String instance; an equal but distinct string still
        // produces a new query with the same typed bounds.
        if (oldField == newField)
            return this;
        return new BigDecimalRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static BigDecimalRangeQuery newRange(String field, BigDecimal lowerValue, BigDecimal upperValue) {
        // An open side becomes the extreme value the point can encode, so it spans every stored
        // value; no exclusivity is applied in this overload.
        return new BigDecimalRangeQuery(field,
                new BigDecimal[] { lowerValue == null ? MIN_VALUE : lowerValue },
                new BigDecimal[] { upperValue == null ? MAX_VALUE : upperValue });
    }

    public static BigDecimalRangeQuery newRange(String field, BigDecimal lowerValue, BigDecimal upperValue, boolean includesLower, boolean includesUpper) {
        // Each helper reads only its own side of the RangeType. That is why the lower bound is
        // flagged with ExclusiveInclusive and the upper with InclusiveExclusive, marking just that
        // side as exclusive.
        return newRange(field,
                lowerValue(lowerValue, includesLower ? RangeType.InclusiveInclusive : RangeType.ExclusiveInclusive),
                upperValue(upperValue, includesUpper ? RangeType.InclusiveInclusive : RangeType.InclusiveExclusive));
    }

    public static BigDecimalRangeQuery newRange(String field, BigDecimal[] lowerValue, BigDecimal[] upperValue) {
        // checkArgs rejects a null field or a null bound array before the constructor packs them.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new BigDecimalRangeQuery(field, lowerValue, upperValue);
    }

    public static BigDecimal makeExclusiveLower(BigDecimal value) {
        // The packed point range is inclusive at both ends, so an exclusive bound is replaced by
        // the neighbouring value that BigDecimalPoint yields in each direction.
        return BigDecimalPoint.nextUp(value);
    }

    public static BigDecimal makeExclusiveUpper(BigDecimal value) {
        return BigDecimalPoint.nextDown(value);
    }

    /** A null bound gives MIN_VALUE, so exclusivity is not applied to it. */
    public static BigDecimal lowerValue(BigDecimal lowerValue, RangeType type) {
        if (lowerValue == null)
            return MIN_VALUE;
        if (type == RangeType.ExclusiveExclusive || type == RangeType.ExclusiveInclusive)
            return makeExclusiveLower(lowerValue);
        return lowerValue;
    }

    public static BigDecimal upperValue(BigDecimal upperValue, RangeType type) {
        if (upperValue == null)
            return MAX_VALUE;
        if (type == RangeType.ExclusiveExclusive || type == RangeType.InclusiveExclusive)
            return makeExclusiveUpper(upperValue);
        return upperValue;
    }

    public static BytesRef pack(BigDecimal ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        // Dimension dim occupies BYTES bytes starting at dim * BYTES. A two-value point is
        // therefore 2 * BYTES long, and its second value starts at offset BYTES.
        byte[] packed = new byte[point.length * BigDecimalPoint.BYTES];
        for (int dim = 0; dim < point.length; dim++) {
            BigDecimalPoint.encodeDimension(point[dim], packed, dim * BigDecimalPoint.BYTES);
        }
        return new BytesRef(packed);
    }
}
