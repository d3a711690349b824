/*
 * Holds three public, mutable integer limits for multiterm query expansion, with defaults of
 * 100000 total terms, 7 and 3. As a SimpleConfig subclass, it is parameterized on its own type.
 */
package com.e1c.lucene.search.rewriters;

import com.e1c.base.config.SimpleConfig;
import com.e1c.meta.Dto;

/** The internal configurable limits of a multiterm query (e.g., PrefixQuery, RegexpQuery) to ensure that a query
 * does not contain too many terms. */
@Dto
public class MultiTermQueryLimits extends SimpleConfig<MultiTermQueryLimits> {

    /** The maximum number of terms in a disk-based query (this is usually the TooManyClauses exception threshold). */
    public int maxTotalTermsCount = 100000;

    public int maxTermLenForSingleCharPrefix = 7;

    /** For greedy patterns, this parameter controls the number of characters skipped.
     * For a query, the parameter makes sense if the next pattern exactly matches any of the parameters. */
    public int greedyPatternMaxLength = 3;
}
