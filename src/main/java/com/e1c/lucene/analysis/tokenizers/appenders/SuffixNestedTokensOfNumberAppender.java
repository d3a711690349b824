/*
 * Emits the longest suffix pieces of a number, and the whole number through addParentToken, which
 * is set after the base endFillingList. Separators are dropped everywhere. A start piece is kept
 * unchanged only if it is longer than one character, does not both begin and end with '0', and is
 * not the part just before a trailing 'E' or 'e'. Middle pieces are stretched to the parent's end,
 * and end pieces need more than one character.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;

/**
 * Добавляем максимальные суффиксные токены для числа
 */
public final class SuffixNestedTokensOfNumberAppender
    extends NestedTokensAppenderAbstract
{
    /**
     * Общий
     */
    public static final SuffixNestedTokensOfNumberAppender Instance = new SuffixNestedTokensOfNumberAppender();

    @Override
    public void endFillingList(NestedTokensList coll)
    {
        super.endFillingList(coll);
        coll.addParentToken = true;
    }

    @Override
    public void addStartToken(NestedTokensList coll, FoundToken startToken,
                              final FoundToken nextToken)
    {
        if (isSeparator(startToken))
            return;

        if (startToken.length() > 1)
        {
            // не берем токен, начинающийся и заканчивающийся нулем
            if (startToken.firstChar() == '0' && startToken.endChar() == '0')
                return;

            // все помечается, как скриптум
            if (coll.parentToken.end - startToken.end == 1)
            {
                // Example: for parent "12e" the start "12" ends one character before the end and
                // is skipped; for "12%" it is kept.
                final char e = coll.parentToken.endChar();
                // число в скриптуме нам не интересно
                if (e == 'E' || e == 'e')
                    return;
            }

            coll.add(startToken);
        }
    }

    @Override
    public void addMiddleToken(NestedTokensList coll, FoundToken middleToken,
                               final FoundToken nextToken)
    {
        if (isSeparator(middleToken))
            return;

        // разбираем сложный случай скриптума
        if (coll.parentToken.end - middleToken.end == 1
            && coll.parentToken.endChar() == '%'
            )
        {
            // A middle piece just before a trailing '%' is kept only in the layout ".5%": it is
            // the second character, nothing has been added yet and the parent opens with '.' or
            // ','. It is then widened to ".5"; any other piece here is dropped.
            if (middleToken.start - coll.parentToken.start == 1
                && coll.isEmpty())
            {
                final char p = coll.parentToken.firstChar();

                if (p == '.' || p == ',')
                {
                    middleToken.start = coll.parentToken.start;
                    coll.add(middleToken);
                    return;
                }
            }

            // мелкие токены нам не интересны
            return;
        }

        // Example: parent "1-25-30" with middle "25" becomes "25-30".
        middleToken.end = coll.parentToken.end;
        coll.add(middleToken);
    }

    @Override
    public void addEndToken(NestedTokensList coll, FoundToken endToken)
    {
        if (isSeparator(endToken))
            return;

        // мелкие токены нам не интересны
        if (endToken.length() <= 1)
            return;

        coll.add(endToken);
    }
}
