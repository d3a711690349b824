/*
 * Point range query over java.util.Date values, indexed as epoch milliseconds in a LongPoint.
 * Bounds, null handling and exclusive steps are those of LongRangeQuery applied to getTime().
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.RangeType;

import java.time.Instant;
import java.util.Date;
import java.util.function.Function;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;

/**
 * Carries Date bounds through a long millisecond encoding. pack and the bound helpers convert with
 * getTime() and hand the rest to LongRangeQuery. The Date arrays themselves are kept for
 * replaceField. The boolean newRange turns exclusivity into a shifted inclusive bound through
 * lowerValue and upperValue. toString renders one packed dimension back as an ISO-8601 instant.
 */
public class DateRangeQuery extends TypedRangeQuery<Date> {

    public DateRangeQuery(String field, Date[] lowerValue, Date[] upperValue) {
        super(field, lowerValue, upperValue, pack(lowerValue), pack(upperValue));
    }

    protected String toString(int dimension, byte[] value) {
        // value holds one dimension's 8 bytes, read from offset 0 as epoch milliseconds.
        return Instant.ofEpochMilli(LongPoint.decodeDimension(value, 0)).toString();
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        // The strings are compared by reference: only the identical String instance returns this
        // query.
        if (oldField == newField)
            return this;
        return new DateRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static DateRangeQuery newRange(String field, Date lowerValue, Date upperValue) {
        // Both sides are treated as inclusive, yet null bounds still pass through lowerValue and
        // upperValue and so become dates rather than staying null.
        return newRange(field, lowerValue, upperValue, true, true);
    }

    public static DateRangeQuery newRange(String field, Date lowerValue, Date upperValue, boolean includesLower, boolean includesUpper) {
        return new DateRangeQuery(field,
                new Date[] { lowerValue(lowerValue, includesLower ? RangeType.InclusiveInclusive : RangeType.ExclusiveInclusive) },
                new Date[] { upperValue(upperValue, includesUpper ? RangeType.InclusiveInclusive : RangeType.InclusiveExclusive) });
    }

    public static DateRangeQuery newRange(String field, Date[] lowerValue, Date[] upperValue) {
        // checkArgs rejects a null field or null array; a null Date inside an array fails later in
        // pack.
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new DateRangeQuery(field, lowerValue, upperValue);
    }

    /** A null bound gives the earliest date, so exclusivity is not applied to it. */
    public static Date lowerValue(Date lowerValue, RangeType type) {
        // The null test keeps getTime() off a null Date, and a null Long goes on to
        // LongRangeQuery. The resulting millis are always wrapped in a new Date, so the caller's
        // instance is never returned.
        return new Date(LongRangeQuery.lowerValue(lowerValue == null ? null : lowerValue.getTime(), type));
    }

    public static Date upperValue(Date upperValue, RangeType type) {
        return new Date(LongRangeQuery.upperValue(upperValue == null ? null : upperValue.getTime(), type));
    }

    public static byte[] pack(Date ... point) {
        Long[] millis = new Long[point.length];
        for (int dim = 0; dim < point.length; dim++) {
            // Each Date becomes one Long dimension, so two Dates give two longs. A null element
            // throws NullPointerException at getTime().
            millis[dim] = point[dim].getTime();
        }
        return LongRangeQuery.pack(millis).bytes;
    }
}
