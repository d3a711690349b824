package com.e1c.lucene.search.rewriters;

/** Interface that provides access to query terms counters. */
public interface IQueryTermsCounterProvider {
    /** Gets the query terms counter. */
    IQueryTermsCounter getQueryTermsCounter();
}
