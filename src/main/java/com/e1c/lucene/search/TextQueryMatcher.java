/*
 * Decides whether a search query matches a single title and content pair. The query is parsed with
 * the query analyzer, and the document goes into an in-memory read-only index built with the
 * separate index analyzer. clearQuery narrows the parsed query to its parts on the content and
 * title fields, and the document matches when the narrowed query finds it. The converter and field
 * collector are created once and shared by all calls.
 */
package com.e1c.lucene.search;

import com.e1c.fts.api.query.ITextQueryMatcher;
import com.e1c.lucene.index.ReadOnlyRamIndex;
import com.e1c.lucene.query.QueryConverter;
import com.e1c.lucene.query.QueryInfoCollector;
import com.e1c.lucene.query.api.IQueryConverter;
import com.e1c.lucene.query.api.IQueryParser;
import com.e1c.lucene.query.api.IQueryParserProvider;
import com.e1c.lucene.query.api.ParsedQuery;
import com.e1c.lucene.query.api.QueryParserParams;
import com.e1c.meta.Threadsafe;

import java.util.Objects;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

@Threadsafe
public class TextQueryMatcher implements ITextQueryMatcher {
    protected final IQueryParserProvider queryParserProvider;
    protected final Analyzer queryAnalyzer;
    protected final Analyzer indexAnalyzer;
    protected final QueryConverter queryConverter;
    protected final QueryInfoCollector queryInfoCollector;

    public TextQueryMatcher(IQueryParserProvider queryParserProvider, Analyzer queryAnalyzer, Analyzer indexAnalyzer) {
        this.queryConverter    = new QueryConverter();
        this.queryInfoCollector= new QueryInfoCollector();
        this.queryParserProvider = Objects.requireNonNull(queryParserProvider);
        this.queryAnalyzer = Objects.requireNonNull(queryAnalyzer);
        this.indexAnalyzer = Objects.requireNonNull(indexAnalyzer);
    }

    public boolean queryIsMatchTheText(String searchQuery, String docTitle, String docContent) {
        // A new parser is requested on every call.
        IQueryParser parser = queryParserProvider.getQueryParser(QueryParserParams.of(queryAnalyzer));
        ParsedQuery parsedQuery = parser.parseQuery(searchQuery);
        ReadOnlyRamIndex index = ReadOnlyRamIndex.builder().addDoc(docTitle, docContent).build(indexAnalyzer);

        Query query = clearQuery(parsedQuery.resultQuery);
        // When narrowing leaves no query at all, nothing can exclude the text, so it counts as a
        // match.
        if (query == null)
            return true;

        int totalFound = index.countFoundDocs(query);
        // The index holds only this document, so a match means exactly one hit.
        return totalFound == 1;
    }

    protected Query clearQuery(Query originQuery) {
        String[] textFields = {"content", "title"};
        return
            queryConverter.convertQuery(originQuery, (parent, count, i, query, deep) -> {
                // Each subquery is judged by its field set: no fields gives ScanToDeep, and a set
                // holding only a text field keeps the subquery.
                Set<String> fields = queryInfoCollector.getFields(query);
                if (fields.size() == 0)
                    return IQueryConverter.ScanToDeep;
                boolean hasText = false;
                for (String f : textFields) {
                    if (fields.contains(f)) {
                        // A set such as {content, title} loses content first and then returns the
                        // query once title is left alone. A set such as {content, price} ends with
                        // price remaining and gives ScanToDeep.
                        if (fields.size() == 1) {
                            return query;
                        }
                        else {
                            fields.remove(f);
                            hasText =true;
                        }
                    }
                }
                if (hasText) {
                    if (fields.size() > 0)
                        return IQueryConverter.ScanToDeep;
                    else return query;
                }
                // Subqueries that touch neither text field return null.
                return null;
            });
    }
}
