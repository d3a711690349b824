/*
 * Query adjuster that adds no behaviour beyond the base class it is built on.
 */
package com.e1c.lucene.convert.query;

import com.e1c.lucene.convert.api.IConvertersFinder;
import com.e1c.meta.Fast;

public class QueryAdjuster extends QueryAdjusterAbstract
{
    @Fast
    public QueryAdjuster(IConvertersFinder findConverters)
    {
        super(findConverters);
    }
}
