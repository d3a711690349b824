/*
 * Exact match on one Date point value:
 * a DateRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

import java.util.Date;

public class DateExactQuery extends DateRangeQuery {

    public DateExactQuery(String field, Date value) {
        super(field, new Date[] { value }, new Date[] { value });
    }
}
