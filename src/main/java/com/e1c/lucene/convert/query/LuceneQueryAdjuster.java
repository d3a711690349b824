/*
 * Extends the base query adjustment with two extra rewrites for prefix queries, both relying on
 * the injected term reader. After the base class adjusts a prefix query, the result is first
 * widened with a shorter prefix: either the reader's adjusted word form, boosted above the
 * original, or a letter-trimmed prefix boosted below it. Only when no shorter prefix was added is
 * a hyphenated prefix split into exact words plus a final prefix. The same reader decides which
 * words count as stop words and are dropped from the split. Combined queries are built through the
 * base class's queryFactory.
 */
package com.e1c.lucene.convert.query;

import com.e1c.core.collection.LineList;
import com.e1c.core.text.Str;
import com.e1c.core.text.Text;
import com.e1c.fts.api.text.AdjustedTerm;
import com.e1c.fts.api.text.ITermReader;
import com.e1c.lucene.convert.api.IConvertersFinder;
import com.e1c.meta.Fast;

import java.util.Objects;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Корректировщик запросов Lucene, дополнительно обрабатывающий префиксные запросы:
 * добавляет более короткие префиксы и разбивает префиксы, содержащие дефис, на отдельные слова.
 */
public class LuceneQueryAdjuster extends QueryAdjusterAbstract
{
    /**
     * Supplies adjusted word forms for a text and field; an empty adjusted form is treated as no
     * form at all.
     */
    protected final ITermReader termReader;

    @Fast
    public LuceneQueryAdjuster(IConvertersFinder findConverters, ITermReader termReader)
    {
        super(findConverters);
        this.termReader = Objects.requireNonNull(termReader);
    }

    @Override
    public Query adjustPrefixQuery(PrefixQuery query)
    {
        Query newQuery = super.adjustPrefixQuery(query);

        // The base adjustment may have produced another query type, which gets no prefix-specific
        // handling.
        if (!(newQuery instanceof PrefixQuery))
        {
            return newQuery;
        }

        PrefixQuery prefixQuery = (PrefixQuery) newQuery;

        Query shortQuery = newShortPrefixQuery(prefixQuery);
        // Reference comparison works because newShortPrefixQuery returns its argument itself when
        // it adds nothing; once a shorter prefix is added, hyphen splitting is skipped.
        if (shortQuery != prefixQuery)
        {
            return shortQuery;
        }

        return splitPrefixQuery(prefixQuery);
    }

    /**
     * Дополнить префиксный запрос более коротким префиксом: словоформой, найденной в индексе,
     * либо укороченным префиксом с пониженным весом.
     *
     * @param origin исходный запрос
     * @return исходный запрос, если дополнять нечего, иначе объединённый запрос
     */
    protected Query newShortPrefixQuery(PrefixQuery origin)
    {
        Term term = origin.getPrefix();
        final String field = term.field();
        final String text = term.text();

        // Only all-letter prefixes are widened, so a hyphenated prefix passes through unchanged to
        // splitPrefixQuery.
        if (!Text.isAllLetters(text, 0, text.length()))
        {
            return origin;
        }

        AdjustedTerm filtered = termReader.getFirstTerm(text, field, t -> t.adjusted.length() > 0);
        if (filtered == null)
        {
            return origin;
        }

        // Example: a seven-letter prefix whose adjusted form has five letters becomes a SHOULD of
        // the original and a five-letter prefix query boosted 1.8. If the adjusted form is not
        // shorter, letter trimming is tried instead.
        if (filtered.adjusted.length() < text.length())
        {
            Query filteredQuery = new PrefixQuery(new Term(field, filtered.adjusted));
            return queryFactory.combineShouldQueries(origin,
                    queryFactory.boostQuery(filteredQuery, 1.8f));
        }

        // makePrefixShorter returns the very same string when it trims nothing, which is why the
        // identity check below detects no change.
        String shortText = makePrefixShorter(text);
        if (shortText == text)
        {
            return origin;
        }

        Query shortQuery = new PrefixQuery(new Term(field, shortText));
        // The trimmed prefix matches more loosely, so it is weighted at 0.65, below the original.
        return queryFactory.combineShouldQueries(origin,
                queryFactory.boostQuery(shortQuery, 0.65f));
    }

    /**
     * Если префикс содержит дефис, разбить его на отдельные слова (без стоп-слов)
     * и финальный префикс.
     *
     * @param origin запрос для работы
     * @return исходный запрос, если дефиса нет, иначе запрос по частям
     */
    protected Query splitPrefixQuery(PrefixQuery origin)
    {
        Term term = origin.getPrefix();
        String field = term.field();
        String text = term.text();

        int first = text.indexOf('-');
        // A result of -1 means no hyphen and 0 means a leading hyphen; neither case is split.
        if (first <= 0)
        {
            return origin;
        }

        LineList<String> terms = Str.split(text, '-');
        LineList<Query> parts = new LineList<>(terms.size());

        // All pieces before the last are complete words searched exactly; only the last piece
        // remains a prefix.
        int iLast = terms.size() - 1;

        for (int i = 0; i < iLast; ++i)
        {
            String word = terms.get(i);

            if (!isStopWord(word, field))
            {
                parts.add(new TermQuery(new Term(field, word)));
            }
        }

        PrefixQuery last = new PrefixQuery(new Term(field, terms.get(iLast)));

        // If every earlier word was a stop word, the query reduces to the final prefix alone.
        if (parts.size() == 0)
        {
            return last;
        }

        parts.add(last);

        // Example: the prefix "abc-de-f" gives TermQuery abc, TermQuery de and PrefixQuery f,
        // requested as a span-near query with distance 0; if the factory returns null, they are
        // joined as required clauses instead.
        Query snq = queryFactory.newSpanNearQuery(parts, 0);
        if (snq == null)
        {
            snq = queryFactory.combineMustQueries(parts);
        }

        return snq;
    }

    /**
     * Stopword - слово, для которого чтение терминов не даёт ни одного непустого термина.
     *
     * @param word проверяемое слово
     * @param field  текущий проверяемый field
     * @return true, если слово является стоп-словом
     */
    protected boolean isStopWord(String word, String field)
    {
        // A word counts as a stop word when the reader yields no term with a non-empty adjusted
        // form for it in this field.
        AdjustedTerm term = termReader.getFirstTerm(word, field, t -> t.adjusted.length() > 0);
        return term == null;
    }

    /**
     * Обрезать префикс, состоящий только из букв: при длине от 6 символов на 2 символа,
     * при длине 5 на 1 символ.
     *
     * @param prefix исходный префикс
     * @return укороченный префикс или исходный
     */
    public String makePrefixShorter(String prefix)
    {
        int len = prefix.length();

        if (!Text.isAllLetters(prefix, 0, len))
        {
            return prefix;
        }

        // Example: "abcdefg" (7 letters) becomes "abcde", "abcde" (5) becomes "abcd", and anything
        // of four letters or fewer, or containing a non-letter, is returned as the same instance.
        if (len >= 6)
        {
            return prefix.substring(0, len - 2);
        }

        if (len >= 5)
        {
            return prefix.substring(0, len - 1);
        }

        return prefix;
    }

}
