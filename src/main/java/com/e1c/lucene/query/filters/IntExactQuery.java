/*
 * Exact match on one Integer point value:
 * a IntRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

public class IntExactQuery extends IntRangeQuery {

    public IntExactQuery(String field, int value) {
        super(field, new Integer[] { value }, new Integer[] { value });
    }
}
