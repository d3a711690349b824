/*
 * Replaces the parent token with its pieces alone. Every non-separator piece at the start, middle
 * or end is added with posInc 1, so each takes its own position, and every separator is dropped.
 * The nextToken arguments are not read, so each piece is decided on its own.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;

/**
 * Заменяем полученный токен на разбитые лексемы
 */
public final class OnlyNestedTokensAppender
    extends NestedTokensAppenderAbstract
{
    /**
     * Общий
     */
    public static final OnlyNestedTokensAppender Instance = new OnlyNestedTokensAppender();

    @Override
    public void addStartToken(NestedTokensList coll, FoundToken startToken,
                              final FoundToken nextToken)
    {
        if (isSeparator(startToken))
            return;

        // все разделители, пробелы и */- в начале пропускаем
        // по ним все равно не поищем
        startToken.posInc = 1;
        // posInc is overwritten here, so any increment set on the piece earlier is replaced.
        coll.add(startToken);
    }

    @Override
    public void addMiddleToken(NestedTokensList coll, FoundToken middleToken,
                               final FoundToken nextToken)
    {
        if (isSeparator(middleToken))
            return;

        middleToken.posInc = 1;
        coll.add(middleToken);
    }

    @Override
    public void addEndToken(NestedTokensList coll, FoundToken endToken)
    {
        // последний
        if (!isSeparator(endToken))
        {
            endToken.posInc = 1;
            coll.add(endToken);
        }
    }
}
