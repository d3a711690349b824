/*
 * A mutable counter whose public fields are written directly by callers and read back through the
 * IQueryTermsCounter getters. The fields start at zero and false.
 */
package com.e1c.lucene.search.rewriters;

/** The term counter for limit checking. */
public final class QueryTermsCounter implements IQueryTermsCounter {
    public int addedTerms = 0;
    public int skippedLongTerms = 0;
    public boolean limitHasBeenReached = false;

    @Override
    public boolean limitHasBeenReached() {
        return limitHasBeenReached;
    }

    @Override
    public int addedTerms() {
        return addedTerms;
    }

    @Override
    public int skippedLongTerms() {
        return skippedLongTerms;
    }
}
