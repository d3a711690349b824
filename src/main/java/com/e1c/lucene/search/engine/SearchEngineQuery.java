/*
 * Holds the parameters of one search (searchers, Lucene query, highlight analyzer, paging,
 * fragment and title options, fields to load, search-after position, timeout, and rewrite and
 * scoring flags) in public final fields that are filled through the nested mutable Builder.
 * Callers get a Builder from builder() or, from an existing query, from copy(). They set values
 * through chainable setters, each of which returns the same builder, and then call build(), which
 * passes the builder to the protected constructor. The constructor copies every builder field and
 * requires searchers, highlight analyzer and fields to load to be non-null and the searcher list
 * to be non-empty. The Builder getters let code read pending values before build().
 */
package com.e1c.lucene.search.engine;

import com.e1c.base.ISharedRef;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.collection.ReadSet;
import com.e1c.lucene.index.IndexEngine;
import com.e1c.lucene.text.FragmentConfig;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;
import com.e1c.meta.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

/** The container for the search query. */
@Dto
public class SearchEngineQuery {

    /** The searchers that will be used to perform the search. */
    @NotNull
    public final IReadList<ISharedRef<IndexSearcher>> searchers;

    /** The analyzer that will be used to generate fragments with highlighted hits. */
    @NotNull
    public final Analyzer highlightAnalyzer;

    /** The lucene query of the search request. */
    @NotNull
    public final Query query;

    /** The number of initial hits that will be skipped. */
    public final int nSkip;

    /** The number of hits that will be return from the search method (maximum). */
    public final int nTake;

    /** Is it necessary to generate fragments for search hits (for highlighting). */
    public final boolean needFragments;

    /** The fragmentation algorithm configuration that will be used in the fragments generation.
     * If the parameters has a null value, then FragmentConfig {@link FragmentConfig#FragmentConfig()} default constructor will be used.
     */
    @Nullable
    public final FragmentConfig fragCfg;

    /** Extract title for each search result from its content.
     * If the parameters is true, then the next actions to generate title will be applied:
     * 1) the old internal engine will try to get the fields: title, annotation, content;
     * 2) if all these fields are missed or empty, then the fragment engine will be used
     *    to generate the text fragment with highlighted hits. */
    public final boolean titleFromContent;

    /** The internal engine first should load doc's title, annotation and content fields because they
     * will be used to generate the scanty text for the search results (in many cases on SERP).
     * This parameter specifies to return the doc's fields in which the scanty text for a particular
     * search result were found. Note: the selected fields will be loaded from the storage too.
     */
    public final boolean needTitles;

    /** If set, only the fields specified in this collection will be loaded from the storage for all search hits. */
    @NotNull
    public final IReadSet<String> fieldsToLoad;

    /** A document used as a search position.  */
    @Nullable
    public final ScoreDoc after;

    /** This option stops the search operation when the specified timeout is reached. */
    public final Duration searchTimeout;

    /** If the flag is true and only the one index (or searcher) is used to perform the query, then
     * the search operation will be performed using multiple threads. The number of threads is always
     * equal to the number of segments in the using index. If the flag is set for multiple
     * indices/searchers or the only one index/searcher will be used, but search parallelism is
     * performed by the external engine, then this option
     * does not have any effect, i.e., the search operation will be performed in one thread.
     */
    public final boolean multiThreadSearch;

    /** If the flag is true, then limits for queries built using the span near query (SpanNearQuery)
     * will be used. */
    public final boolean useSpanNearQueryLimits;

    /** If true then MultiTermQuery terms rewrite method will be switched to the new variant ConstantScoreField variant.
     * In the old version, the terms are expanded into boolean queries, which can lead  to an exception TooManyClauses. */
    public final boolean newMultiTermConstScores;

    /**
     * The option means that result's scoring doesn't need and score will be constant.
     * As the result, the search time will be reduced for a large number of matches.
     * */
    public final boolean noScoring;


    /**
     * Copies each builder field once, so later changes to the builder do not affect this instance.
     * Only references are copied, so the searcher list, analyzer, query and field set are the same
     * objects the builder holds.
     */
    protected SearchEngineQuery(Builder builder) {
        // requireNonNull throws NullPointerException when a value was never set. The Builder
        // starts with searchers, highlightAnalyzer and fieldsToLoad at null, so build() fails here
        // unless all three were set.
        searchers = Objects.requireNonNull(builder.searchers);
        highlightAnalyzer = Objects.requireNonNull(builder.highlightAnalyzer);
        query = builder.query;
        nSkip = builder.nSkip;
        nTake = builder.nTake;
        needFragments = builder.needFragments;
        fragCfg = builder.fragCfg;
        titleFromContent = builder.titleFromContent;
        needTitles = builder.needTitles;
        fieldsToLoad = Objects.requireNonNull(builder.fieldsToLoad);
        after = builder.after;
        searchTimeout = builder.searchTimeout;
        multiThreadSearch = builder.multiThreadSearch;
        useSpanNearQueryLimits = builder.useSpanNearQueryLimits;
        newMultiTermConstScores = builder.newMultiTermConstScores;
        noScoring = builder.noScoring;
        // This runs after the null check above, so searchers is known to be non-null. An empty
        // list, for example from setIndices() called with no arguments, is rejected with
        // IllegalArgumentException.
        if (searchers.isEmpty())
            throw new IllegalArgumentException("The 'searchers' can not be empty.");
    }

    /** Returns a new builder based on the current query object. */
    public Builder copy() {
        // Example: query.copy().setSkipTake(20, 10).build() gives a new query with only the paging
        // changed. Every other value, including the same searcher list and analyzer instances, is
        // carried over.
        return new Builder(this);
    }

    /** Returns a new builder for search query.
     *
     * @return a builder for creating a set of search parameters.
     */
    public static Builder builder() {
        // The returned builder has the defaults declared on the Builder fields. Searchers,
        // highlight analyzer and fields to load must still be set before build() can succeed.
        return new Builder();
    }


    /** The search query builder. */
    public static class Builder {

        /**
         * Starts as null; build() rejects a null or empty list.
         */
        protected IReadList<ISharedRef<IndexSearcher>> searchers;
        protected Analyzer highlightAnalyzer;
        protected Query query;
        /**
         * Starts as null and must be set before build(). An empty set passes the constructor,
         * which only checks for null.
         */
        protected IReadSet<String> fieldsToLoad;
        /**
         * With the default paging, no hits are skipped and at most the first 100 are returned.
         */
        protected int nSkip = 0;
        protected int nTake = 100;
        /**
         * Defaults: fragments, titles from content, title fields, span-near limits and the new
         * multiterm rewrite are on, while multithreaded search and no-scoring are off.
         */
        protected boolean needFragments = true;
        protected FragmentConfig fragCfg = null;
        protected boolean titleFromContent = true;
        protected boolean needTitles = true;
        protected ScoreDoc after = null;
        protected Duration searchTimeout = Duration.ZERO;
        protected boolean multiThreadSearch = false;
        protected boolean useSpanNearQueryLimits = true;
        protected boolean newMultiTermConstScores = true;
        protected boolean noScoring = false;

        /** Creates a new builder. */
        public Builder() {
        }

        /** Creates a new builder based on the specified query.
         *
         * @param query the query object that should be used to initialize
         *              the corresponding fields of the new builder object.
         */
        public Builder(SearchEngineQuery query) {
            // Copies every field of the given query, so calling build() right away yields the same
            // values. The searcher list, analyzer, query, field set, fragment config and search
            // position are shared references, not duplicates.
            searchers = query.searchers;
            highlightAnalyzer = query.highlightAnalyzer;
            this.query = query.query;
            fieldsToLoad = query.fieldsToLoad;
            nSkip = query.nSkip;
            nTake = query.nTake;
            needFragments = query.needFragments;
            fragCfg = query.fragCfg;
            titleFromContent = query.titleFromContent;
            needTitles = query.needTitles;
            after = query.after;
            searchTimeout = query.searchTimeout;
            multiThreadSearch = query.multiThreadSearch;
            useSpanNearQueryLimits = query.useSpanNearQueryLimits;
            newMultiTermConstScores = query.newMultiTermConstScores;
            noScoring = query.noScoring;
        }

        /** The method sets the searchers, i.e. the searchers that will be used to perform the search.
         *
         * @param searchers The searchers to be set.
         * @return The current builder instance.
         */
        public final Builder setSearchers(IReadList<ISharedRef<IndexSearcher>> searchers) {
            // Stores the list reference as is, without wrapping, so the built query holds this
            // very list.
            this.searchers = searchers;
            return this;
        }

        /** The method sets indices, i.e. the indices that will be used to perform the search.
         *
         * @param indices The indices to be set.
         * @return The current builder instance.
         */
        public final Builder setIndices(IndexEngine... indices) {
            // Each IndexEngine is turned into its searcher through IndexEngine::getIndexSearcher,
            // the results are collected by LineList.copy, and the list is wrapped by ReadList.of.
            // An empty argument list gives an empty searcher list, which build() rejects.
            searchers = ReadList.of(LineList.copy(indices, IndexEngine::getIndexSearcher));
            return this;
        }

        /** The method sets indices, i.e. the indices that will be used to perform the search.
         *
         * @param indices The indices to be set.
         * @return The current builder instance.
         */
        public final Builder setIndices(Iterable<IndexEngine> indices) {
            // Uses the same mapping as the varargs overload, but accepts any Iterable of indices.
            searchers = ReadList.of(LineList.copy(indices, IndexEngine::getIndexSearcher));
            return this;
        }

        /** The method sets the searchers.
         *
         * @param searchers The searchers to be set.
         * @return The current builder instance.
         */
        @SafeVarargs
        public final Builder setSearchers(ISharedRef<IndexSearcher>... searchers) {
            // @SafeVarargs is possible because the generic array is only handed to ReadList.of and
            // not stored or written here.
            this.searchers = ReadList.of(searchers);
            return this;
        }

        /** The method sets the searchers.
         *
         * @param searchers The searchers to be set.
         * @return The current builder instance.
         */
        public final Builder setSearchers(List<ISharedRef<IndexSearcher>> searchers) {
            // The plain List is wrapped by ReadList.of rather than stored directly.
            this.searchers = ReadList.of(searchers);
            return this;
        }

        /** The method sets the searchers.
         *
         * @param searchers The searchers to be set.
         * @return The current builder instance.
         */
        public final Builder setSearchers(ILineList<ISharedRef<IndexSearcher>> searchers) {
            // Unlike the List overload, an ILineList is stored as is, with no ReadList.of
            // wrapping.
            this.searchers = searchers;
            return this;
        }

        /** The method sets the highlight analyzer that will be used to generate fragments with highlighted hits.
         *
         * @param highlightAnalyzer The highlight analyzer to be set.
         * @return The current builder instance.
         */
        public final Builder setHighlightAnalyzer(Analyzer highlightAnalyzer) {
            this.highlightAnalyzer = highlightAnalyzer;
            return this;
        }

        /** The method sets the lucene query object.
         *
         * @param query The lucene query to be set.
         * @return The current builder instance.
         */
        public final Builder setQuery(Query query) {
            this.query = query;
            return this;
        }

        /** The method sets the specific doc's fields, which should be loaded from the storage for all search hits.
         *
         * @param fieldsToLoad The collection of fields to be set.
         * @return The current builder instance.
         */
        public final Builder setFieldsToLoad(IReadSet<String> fieldsToLoad) {
            this.fieldsToLoad = fieldsToLoad;
            return this;
        }

        /** The method sets the specific doc's fields, which should be loaded from the storage for all search hits.
         *
         * @param fieldsToLoad The collection of fields to be set.
         * @return The current builder instance.
         */
        public final Builder setFieldsToLoad(Set<String> fieldsToLoad) {
            // The plain Set is wrapped by ReadSet.of so that the stored value has the IReadSet
            // type the query requires.
            this.fieldsToLoad = ReadSet.of(fieldsToLoad);
            return this;
        }

        /** The method sets the 'skip' and 'take' parameters of the query.
         *
         * @param skip The number of initial hits that will be skipped.
         * @param take The number of hits that will be return from the search method (maximum).
         * @return The current builder instance.
         */
        public final Builder setSkipTake(int skip, int take) {
            // Both values are stored without checks. For example, setSkipTake(40, 20) skips the
            // first 40 hits and returns at most the next 20, which are hits 41 to 60 when counted
            // from 1.
            nSkip = skip;
            nTake = take;
            return this;
        }

        /** Extract title for each search result from its content.
         * If the parameters is true, then the next actions to generate title will be applied:
         * 1) the old internal engine will try to get the fields: title, annotation, content;
         * 2) if all these fields are missed or empty, then the fragment engine will be used
         *    to generate the text fragment with highlighted hits.
         *
         * @param titleFromContent True if the title for the search result should be extracted from its content.
         * @return The current builder instance.
         */
        public final Builder setTitleFromContent(boolean titleFromContent) {
            this.titleFromContent = titleFromContent;
            return this;
        }

        /** The internal engine first should load doc's title, annotation and content fields because they
         * will be used to generate scanty text (usually on SERP page).
         * This parameter specifies to return the doc's fields in which the scanty text for particular
         * search result were found. Note: the selected fields will be loaded from the storage too.
         *
         * @param needTitles True if the doc's fields containing the scanty text should be returned.
         * @return The current builder instance.
         */
        public final Builder setNeedTitles(boolean needTitles) {
            this.needTitles = needTitles;
            return this;
        }

        /** This option stops the search operation when the specified timeout is reached.
         *
         * @param searchTimeout The timeout to be set.
         * @return The current builder instance.
         */
        public final Builder setSearchTimeout(Duration searchTimeout) {
            this.searchTimeout = searchTimeout;
            return this;
        }

        /** The method enables/disables the fragment generation for search hits.
         *
         * @param needFragments Is it necessary to generate fragments for search hits (for highlighting).
         * @return The current builder instance.
         */
        public final Builder setNeedFragments(boolean needFragments) {
            this.needFragments = needFragments;
            return this;
        }

        /** The method sets the fragmentation algorithm configuration that will be used in the fragments generation.
         *
         * @param fragCfg The configuration to be used see in the fragment generation.
         * @return The current builder instance.
         */
        public final Builder setFragmentConfig(FragmentConfig fragCfg) {
            // Passing null brings back the default-config behaviour described on the query's
            // fragCfg field.
            this.fragCfg = fragCfg;
            return this;
        }

        /** If the flag is true and only the one index (or searcher) is used to perform the query, then
         * the search operation will be performed using multiple threads. The number of threads is always
         * equal to the number of segments in the using index. If the flag is set for multiple
         * indices/searchers or the only one index/searcher will be used, but search parallelism is
         * performed by the external engine, then this option
         * does not have any effect, i.e., the search operation will be performed in one thread.
         * Note. When indices and a multi-threaded search is used, you should know that lucene hits
         * will be sorted by doc's number (doc id), i.e., doc's order in the index, provided that
         * doc's order among the selected indices is maintained. Otherwise, the hits will be sorted
         * by scoring.
         *
         * @param multiThreadSearch If the flag is true, then the search operation will be performed
         *                          using multiple threads.
         * @return The current builder instance.
         */
        public final Builder setMultiThreadSearch(boolean multiThreadSearch) {
            this.multiThreadSearch = multiThreadSearch;
            return this;
        }

        /** If true then MultiTermQuery terms rewrite method will be switched to the new variant ConstantScoreField variant.
         * In the old version, the terms are expanded into boolean queries, which can lead  to an exception TooManyClauses. */
        public final Builder setNewMultiTermConstScores(boolean newMultiTermConstScores) {
            this.newMultiTermConstScores = newMultiTermConstScores;
            return this;
        }

        /**
         * The option means that result's scoring doesn't need and score will be constant.
         * As the result, the search time will be reduced for a large number of matches.
         * */
        public final Builder setNoScoring(boolean noScoring) {
            this.noScoring = noScoring;
            return this;
        }

        /** If the flag is true, then limits for queries built using the span near query (SpanNearQuery)
         * will be used. */
        public final Builder setUseSpanNearQueryLimits(boolean useSpanNearQueryLimits) {
            this.useSpanNearQueryLimits = useSpanNearQueryLimits;
            return this;
        }

        /** Gets the searchers. */
        public IReadList<ISharedRef<IndexSearcher>> getSearchers() {
            // The getters return pending values as stored. Searchers, analyzer, query, field set,
            // fragment config and search position can still be null here if their setters were not
            // called.
            return searchers;
        }

        /** Gets the highlight analyzer that will be used to generate fragments with highlighted hits. */
        public Analyzer getHighlightAnalyzer() {
            return highlightAnalyzer;
        }

        /** Gets the given lucene query of the search request. */
        public Query getQuery() {
            return query;
        }

        /** Gets the collection of document's fields to be loaded from the storage for all search hits,
         * if it not null, or null otherwise. */
        public IReadSet<String> getFieldsToLoad() {
            // Returns null until a setFieldsToLoad overload is called, because the builder starts
            // without a field set; build() then fails.
            return fieldsToLoad;
        }

        /** Returns the number of initial hits that will be skipped. */
        public int skip() {
            return nSkip;
        }

        /** Returns the number of hits that will be return from the search method (maximum). */
        public int take() {
            return nTake;
        }

        /** Returns true if fragments for search hits should be generated (for highlighting). */
        public boolean needFragments() {
            return needFragments;
        }

        /** Returns the fragmentation algorithm configuration that will be used in the fragments generation.
         *  If the parameters has a null value, then FragmentConfig {@link FragmentConfig#FragmentConfig()} default
         *  constructor will be used. */
        public FragmentConfig getFragmentConfig() {
            return fragCfg;
        }

        /** If the flag is true, then the next actions to generate title will be applied:
         * 1) the old internal engine will try to get the fields: title, annotation, content;
         * 2) if all these fields are missed or empty, then the fragment engine will be used
         *    to generate the text fragment with highlighted hits.
         *
         * @see #setTitleFromContent(boolean)
         */
        public boolean titleFromContent() {
            return titleFromContent;
        }

        /** Returns true if the doc's fields containing the scanty text should be returned.
         *
         * @see #setNeedTitles(boolean)
         */
        public boolean needTitles() {
            return needTitles;
        }

        /** Gets a document used as a search position.  */
        public ScoreDoc after() {
            return after;
        }

        /** Gets the timeout that will stop the search operation. */
        public Duration searchTimeout() {
            return searchTimeout;
        }

        /** If the flag is true and only the one index (or searcher) is used to perform the query, then
         * the search operation will be performed using multiple threads.
         */
        public boolean multiThreadSearch() {
            return multiThreadSearch;
        }

        /** Specifies that the limits must be used in building a query using the span near query (SpanNearQuery). */
        public boolean useSpanNearQueryLimits() {
            return useSpanNearQueryLimits;
        }

        /** If true then MultiTermQuery terms rewrite method will be switched to the new variant ConstantScoreField variant.
         * In the old version, the terms are expanded into boolean queries, which can lead  to an exception TooManyClauses. */
        public boolean newMultiTermConstScores() {
            return newMultiTermConstScores;
        }

        /**
         * The option means that result's scoring doesn't need and score will be constant.
         * As the result, the search time will be reduced for a large number of matches.
         * */
        public boolean noScoring() {
            return noScoring;
        }

        /** Creates a new SearchEngineQuery instance based on state of the current builder object. */
        public SearchEngineQuery build() {
            // Each call creates a separate query from the current state, so one builder can
            // produce several queries, for example with different setSkipTake values between
            // calls. Validation errors from the constructor are thrown from here.
            return new SearchEngineQuery(this);
        }
    }
}
