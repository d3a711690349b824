/*
 * Exact match on one BigDecimal point value:
 * a BigDecimalRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

import java.math.BigDecimal;

public class BigDecimalExactQuery extends BigDecimalRangeQuery {

    public BigDecimalExactQuery(String field, BigDecimal value) {
        super(field, new BigDecimal[] { value }, new BigDecimal[] { value });
    }
}
