/*
 * Adapts Lucene's classic multi-field parser to IQueryParser. parseQuery parses the text against
 * every configured field and wraps the resulting Query with the whole input as its text segment.
 * Every failure surfaces as the project's ParseException.
 */
package com.e1c.lucene.query.parser;

import com.e1c.base.exception.ParseException;
import com.e1c.base.text.TextSegment;
import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.ParsedQuery;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.Query;

/**
 * A QueryParser which constructs the queries out of the given fields.
 * It supports all the default Lucene query parser syntax.
 */
public class ManyFieldQueryParser extends MultiFieldQueryParser implements IQueryParser {

    public ManyFieldQueryParser(String[] fields, Analyzer analyzer, Map<String,Float> boosts) {
        super(fields, analyzer, boosts);
    }

    @Override
    public ParsedQuery parseQuery(String searchQuery) throws ParseException {
        try {
            Query query = parse(searchQuery);
            return new ParsedQuery(new TextSegment(searchQuery), query, "");
        }
        catch (org.apache.lucene.queryparser.classic.ParseException e) {
            // Lucene syntax errors become the project's ParseException, keeping the original as
            // the cause.
            throw new ParseException("Can not recognize query: " + searchQuery, e);
        }
        catch (ParseException e) {
            // The project's own ParseException is rethrown unchanged so the catch-all below does
            // not wrap it again.
            throw e;
        }
        catch (Exception e) {
            // Any other exception, including runtime ones, is wrapped with the query text in the
            // message.
            throw new ParseException("Unknown parse error for query: " + searchQuery, e);
        }
    }
}
