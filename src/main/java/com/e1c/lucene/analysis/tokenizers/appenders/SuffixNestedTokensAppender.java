/*
 * Emits suffix tokens for a split token. The first piece is skipped, each non-separator middle
 * piece is stretched to the parent's end, and an end piece is kept only if it is longer than one
 * character. After the base endFillingList runs, addParentToken is set so that the whole parent
 * token is included as well.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;

/**
 * Добавляем токены суффиксов для последнего найденного
 */
public final class SuffixNestedTokensAppender
    extends NestedTokensAppenderAbstract
{
    /**
     * Общий
     */
    public static final SuffixNestedTokensAppender Instance = new SuffixNestedTokensAppender();

    @Override
    public void endFillingList(NestedTokensList coll)
    {
        super.endFillingList(coll);

        // включаем весь предок, если самый последний, к которому
        // мы ничего не добавили
        coll.addParentToken = true;
    }

    @Override
    public void addStartToken(NestedTokensList coll, FoundToken startToken,
                              final FoundToken nextToken)
    {
        // пропускаем первый, вообще, все его есть в списке,
        // мы пойдем с конца, достаточно пересечения
    }

    @Override
    public void addMiddleToken(NestedTokensList coll, FoundToken middleToken,
                               final FoundToken nextToken)
    {
        if (isSeparator(middleToken))
            return;

        // Example: parent "ab-cd-ef" with middle "cd" becomes "cd-ef".
        middleToken.end = coll.parentToken.end;
        coll.add(middleToken);
    }

    @Override
    public void addEndToken(NestedTokensList coll, FoundToken endToken)
    {
        // пропускаем 1 лексемы - они все равно дублируются, лучше тогда
        // совсем их поменьше сделать
        if (endToken.length() <= 1)
            return;

        coll.add(endToken);
    }
}
