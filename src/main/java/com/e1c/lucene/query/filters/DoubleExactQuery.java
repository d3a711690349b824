/*
 * Exact match on one Double point value:
 * a DoubleRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

public class DoubleExactQuery extends DoubleRangeQuery {

    public DoubleExactQuery(String field, double value) {
        super(field, new Double[] { value }, new Double[] { value });
    }
}
