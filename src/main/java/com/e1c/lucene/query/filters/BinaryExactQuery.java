/*
 * Exact match on one byte[] point value:
 * a BinaryRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

public class BinaryExactQuery extends BinaryRangeQuery {

    public BinaryExactQuery(String field, byte[] value) {
        super(field, new byte[][] { value }, new byte[][] { value });
    }
}
