/*
 * Exact match on one BigInteger point value:
 * a BigIntegerRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

import java.math.BigInteger;

public class BigIntegerExactQuery extends BigIntegerRangeQuery {

    public BigIntegerExactQuery(String field, BigInteger value) {
        super(field, new BigInteger[] { value }, new BigInteger[] { value });
    }
}
