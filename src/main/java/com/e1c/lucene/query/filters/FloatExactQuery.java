/*
 * Exact match on one Float point value:
 * a FloatRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

public class FloatExactQuery extends FloatRangeQuery {

    public FloatExactQuery(String field, float value) {
        super(field, new Float[] { value }, new Float[] { value });
    }
}
