/*
 * Base for point range queries that keep the typed bound arrays next to the packed byte bounds
 * Lucene searches with. Subclasses supply both forms already encoded, and the dimension count is
 * taken from the lower array's length.
 */
package com.e1c.lucene.query.filters;

import com.e1c.lucene.query.api.ICanReplaceField;

import java.util.Arrays;
import java.util.Objects;

import org.apache.lucene.search.PointRangeQuery;

public abstract class TypedRangeQuery<TPoint> extends PointRangeQuery  implements ICanReplaceField {
    protected final TPoint[] typedLowerPoint;
    protected final TPoint[] typedUpperPoint;

    protected TypedRangeQuery(String field, TPoint[] typedLowerPoint, TPoint[] typedUpperPoint, byte[] lowerPoint, byte[] upperPoint) {
        // The length is read before requireNonNull runs, so a null lower array throws
        // NullPointerException from this line.
        super(field, lowerPoint, upperPoint, typedLowerPoint.length);
        this.typedLowerPoint = Objects.requireNonNull(typedLowerPoint);
        this.typedUpperPoint = Objects.requireNonNull(typedUpperPoint);
    }

    public Class<?> getRangeType() {
        // Uses the first lower element's class, so an empty array or a null element there throws.
        return typedLowerPoint[0].getClass();
    }

    public TPoint[] getTypedLowerPoint() {
        // Both getters return copies of the arrays, but their elements are shared.
        return Arrays.copyOf(typedLowerPoint, typedLowerPoint.length);
    }

    public TPoint[] getTypedUpperPoint() {
        return Arrays.copyOf(typedUpperPoint, typedUpperPoint.length);
    }
}
