/*
 * Point range query over byte arrays, as indexed by BinaryPoint or BinaryField, that keeps the
 * typed bounds. Every dimension has the length of the first lower value; bounds are compared as
 * unsigned bytes and are always inclusive. A null bound in newRange becomes all 0x00 or all 0xFF
 * bytes of the other bound's length.
 */
package com.e1c.lucene.query.filters;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public class BinaryRangeQuery extends TypedRangeQuery<byte[]> {

    public BinaryRangeQuery(String field, byte[][] lowerValue, byte[][] upperValue) {
        super(field, lowerValue, upperValue, pack(lowerValue), pack(upperValue));
    }

    protected String toString(int dimension, byte[] value) {
        return new BytesRef(value).toString();
    }

    @Override
    public Query replaceField(Function<String, String> fieldReplace) {
        String oldField = getField();
        String newField = fieldReplace.apply(oldField);
        if (oldField == newField)
            return this;
        return new BinaryRangeQuery(newField, typedLowerPoint, typedUpperPoint);
    }

    public static BinaryRangeQuery newRange(String field, byte[] lowerValue, byte[] upperValue) {
        if (lowerValue == null) {
            lowerValue = new byte[upperValue.length];
        }
        if (upperValue == null) {
            upperValue = new byte[lowerValue.length];
            Arrays.fill(upperValue, (byte) 0xFF);
        }
        PointRangeQuery.checkArgs(field, lowerValue, upperValue);
        return new BinaryRangeQuery(field, new byte[][] { lowerValue }, new byte[][] { upperValue });
    }

    public static byte[] pack(byte[] ... point) {
        if (point == null) {
            throw new IllegalArgumentException("point must not be null");
        }
        if (point.length == 0) {
            throw new IllegalArgumentException("point must not be 0 dimensions");
        }
        int bytesPerDim = point[0].length;
        byte[] packed = new byte[point.length * bytesPerDim];
        for (int dim = 0; dim < point.length; dim++) {
            if (point[dim].length != bytesPerDim) {
                throw new IllegalArgumentException("all dimensions must have same bytes length, but saw " + bytesPerDim + " and " + point[dim].length);
            }
            System.arraycopy(point[dim], 0, packed, dim * bytesPerDim, bytesPerDim);
        }
        return packed;
    }
}
