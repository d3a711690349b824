/*
 * A read-only view of query-building counters: whether the term limit was reached, how many terms
 * were added, and how many long terms were skipped.
 */
package com.e1c.lucene.search.rewriters;

public interface IQueryTermsCounter {

    /** Gets boolean value indicating whether the maximum limit of terms has been reached. */
    boolean limitHasBeenReached();

    /** Gets the total number of added terms to a boolean query. */
    int addedTerms();

    /** Gets the total number of terms skipped during query creation due to their long lengths. */
    int skippedLongTerms();
}
