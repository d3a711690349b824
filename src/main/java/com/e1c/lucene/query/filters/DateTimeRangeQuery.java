/*
 * Point range query over IDateTime values, indexed as epoch milliseconds in a LongPoint.
 * Bounds, null handling and exclusive steps are those of LongRangeQuery applied to toEpochMilli().
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;

import java.time.Instant;
import java.util.function.Function;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;

/**
 * Carries IDateTime bounds through a long millisecond encoding. pack and the bound helpers convert
 * with toEpochMilli() and delegate to LongRangeQuery, while the typed arrays are kept for
 * replaceField. The boolean newRange turns exclusivity into shifted inclusive bounds and rebuilds
 * them as DateTime values. toString shows each packed dimension as an ISO-8601 instant.
 */
public class DateTimeRangeQuery extends TypedRangeQuery<IDateTime> {

    public DateTimeRangeQuery(String field, IDateTime[] lowerValue, IDateTime[] upperValue) {
        super(field, lowerValue, upperValue, pack(lowerValue), pack(upperValue));
    }

    protected String toString(int dimension, byte[] value) {
        // Reads 8 bytes from offset 0 as epoch milliseconds, so value must be a single dimension.
        return Instant.ofEpochMilli(LongPoint.decodeDimension(value, 0)).toString();
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The strings are compared by reference: an equal but distinct String from the function
        // still builds a new query.
        if (oldField == newField)
            return this;
        return new DateTimeRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static DateTimeRangeQuery newRange(String field, IDateTime lowerValue, IDateTime upperValue) {
        // Both sides are inclusive here, but null bounds still go through the helpers and become
        // extreme moments rather than staying null.
        return newRange(field, lowerValue, upperValue, true, true);
    }

    public static DateTimeRangeQuery newRange(String field, IDateTime lowerValue, IDateTime upperValue, boolean includesLower, boolean includesUpper) {
        return new DateTimeRangeQuery(field,
                new IDateTime[] { lowerValue(lowerValue, includesLower ? RangeType.InclusiveInclusive : RangeType.ExclusiveInclusive) },
                new IDateTime[] { upperValue(upperValue, includesUpper ? RangeType.InclusiveInclusive : RangeType.InclusiveExclusive) });
    }

    public static DateTimeRangeQuery newRange(String field, IDateTime[] lowerValue, IDateTime[] upperValue) {
        // checkArgs rejects a null field or null array; a null element inside an array fails later
        // in pack.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new DateTimeRangeQuery(field, lowerValue, upperValue);
    }

    /** A null bound gives the earliest moment, so exclusivity is not applied to it. */
    public static IDateTime lowerValue(IDateTime lowerValue, RangeType type) {
        // A null bound reaches LongRangeQuery as a null Long, avoiding toEpochMilli() on null. The
        // resulting millis always become a new DateTime, whatever IDateTime implementation came
        // in.
        return new DateTime(LongRangeQuery.lowerValue(lowerValue == null ? null : lowerValue.toEpochMilli(), type));
    }

    public static IDateTime upperValue(IDateTime upperValue, RangeType type) {
        return new DateTime(LongRangeQuery.upperValue(upperValue == null ? null : upperValue.toEpochMilli(), type));
    }

    public static byte[] pack(IDateTime ... point) {
        Long[] millis = new Long[point.length];
        for (int dim = 0; dim < point.length; dim++) {
            // One Long dimension per value. A null element throws NullPointerException at
            // toEpochMilli() before anything is packed.
            millis[dim] = point[dim].toEpochMilli();
        }
        return LongRangeQuery.pack(millis).bytes;
    }
}
