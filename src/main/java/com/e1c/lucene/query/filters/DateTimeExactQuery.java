/*
 * Exact match on one IDateTime point value:
 * a DateTimeRangeQuery whose lower and upper bounds are the same value.
 */
package com.e1c.lucene.query.filters;

import com.e1c.base.time.IDateTime;

public class DateTimeExactQuery extends DateTimeRangeQuery {

    public DateTimeExactQuery(String field, IDateTime value) {
        super(field, new IDateTime[] { value }, new IDateTime[] { value });
    }
}
