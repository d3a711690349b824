/*
 * Creates a fresh ManyFieldQueryParser per request over a fixed list of default fields. The
 * analyzer comes from the request parameters, or is StandardAnalyzer when none is set. The parser
 * accepts leading wildcards and requires every term by default, and the extension hooks accept
 * nothing and find nothing.
 */
package com.e1c.lucene.query.parser;

import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.IQueryParserProvider;
import com.e1c.lucene.query.api.QueryParserParams;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.QueryParser;

public class ManyFieldQueryParserProvider implements IQueryParserProvider {
    protected String[] defaultContentFields;

    public ManyFieldQueryParserProvider() {
        this("content", "title");
    }

    public ManyFieldQueryParserProvider(String ... defaultContentFields) {
        // Cloning keeps later changes to the caller's array out of this provider.
        this.defaultContentFields = defaultContentFields.clone();
    }

    @Override
    public IQueryParser getQueryParser(QueryParserParams params) {
        Analyzer analyzer = params.stemQueryAnalyzer;
        if (analyzer == null)
            analyzer = new StandardAnalyzer();
        // Passing null boosts leaves all fields unweighted.
        ManyFieldQueryParser queryParser = new ManyFieldQueryParser(defaultContentFields, analyzer, null);
        queryParser.setAllowLeadingWildcard(true);
        // With AND, a query such as alpha beta needs both terms rather than either.
        queryParser.setDefaultOperator(QueryParser.Operator.AND);
        return queryParser;
    }

    public boolean setExtension(Object extension) {
        return false;
    }

    public <T> T findExtension(Class<?> extensionType) {
        return null;
    }
}
