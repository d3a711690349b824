/*
 * Exact match on one Long point value:
 * a LongRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

public class LongExactQuery extends LongRangeQuery {

    public LongExactQuery(String field, long value) {
        super(field, new Long[] { value }, new Long[] { value });
    }
}
