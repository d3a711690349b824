/*
 * Splits a number token into nested pieces and writes them into a NestedTokensList whose
 * parentToken is the whole number. decideToDecompose keeps short numbers whole, and prepareToken
 * gives every piece its own position, sets type bit 2 and rejects separators. The start, middle
 * and end hooks then place the kept pieces. When the number ends in one 'E', 'e' or '%' right
 * after a piece, the hooks first add a token that includes that ending, then the bare piece at the
 * same position (posInc 0).
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;

/**
 * Дополнительно выделяем лексемы в числе
 */
public final class NestedTokensOfNumberAppender extends NestedTokensAppenderAbstract
{
    /**
     * Общий обработчик
     */
    public static final NestedTokensOfNumberAppender Instance = new NestedTokensOfNumberAppender();

    @Override
    public boolean decideToDecompose(FoundToken parentToken)
    {
        // "12" (length 2) stays whole, as do "1.5" and "1,5" (length 3 with a separator in the
        // middle); "1-5" or "123" go on to be split.
        final int len = parentToken.length();

        // Не раскладываем на более мелкие токены
        // если в сторку короткая
        if (len <= 2)
            return false;

        // или одиночное число с разделителем
        if (len == 3)
        {
            final char ch = parentToken.charAt(1);
            if (ch == '.' || ch == ',')
                return false;
        }
        // а все остальное раскладываем
        return true;
    }

    @Override
    public boolean startFillingList(NestedTokensList coll, FoundToken firstToken)
    {
        return true;
    }

    @Override
    public boolean prepareToken(FoundToken token, NestedTokensList context)
    {
        // каждая лексема с новой позиции, помечаем тип флагом 2
        token.posInc = 1;
        // OR keeps any type bits already set and only adds bit 2.
        token.type |= 2;
        // разделители не учитываем
        return !isSeparator(token);
    }

    @Override
    public void addStartToken(NestedTokensList coll, FoundToken startToken,
                              final FoundToken nextToken)
    {
        if (startToken.length() == 1)
        {
            // это единственная лексема
            if (nextToken == null)
            {
                // A lone one-character piece is added together with its ending when the parent
                // ends one character after it in 'E', 'e' or '%'; otherwise it is added bare.
                if (addSingleCharEnding(coll, startToken, coll.parentToken))
                    return;
                else
                    coll.add(startToken);
            }
            else
            {
                // я не учитываю 0 в начале, если после него сразу нет чего-то еще,
                // то достаточно исходного слова
                if (startToken.firstChar() == '0'
                    && startToken.end == nextToken.start
                    && nextToken.end == coll.parentToken.end)
                    // Пропускаем,
                    // 01 - Разделитель включится в середине
                    // 0e0 - Разделитель или буква включатся в конце
                    return;

                // Reached unless the piece is a '0' directly followed by a final piece;
                // lengthenForward adjusts the piece against nextToken and the parent before it is
                // added.
                lengthenForward(startToken, nextToken, coll.parentToken);
                coll.add(startToken);
            }
        }
        else if (nextToken == null && startToken.end == coll.parentToken.end)
        {
            coll.add(startToken);
        }
        else
        {
            // Example: parent "12%" with start "12" ending one character before the parent end:
            // the list gets "12%" and then "12" at posInc 0.
            if (addSingleCharEnding(coll, startToken, coll.parentToken))
                return;
            coll.add(startToken);
        }
    }

    @Override
    public void addMiddleToken(NestedTokensList coll, FoundToken middleToken,
                               final FoundToken nextToken)
    {
        // A piece after '.' or ',' is either split around a trailing ending or widened to take in
        // that separator.
        final char ch = middleToken.prevChar();
        if (ch == '.' || ch == ',')
        {
            // делим последовательность, разделитель, постскриптум
            if (hasSingleCharEnding(middleToken, coll.parentToken))
            {
                // собираем всю последовательность
                FoundToken token = middleToken.clone();
                // Example: parent "3.25e" with middle "25": the clone spans ".25e" and is added
                // first, then middleToken widened to ".25" follows at the same position.
                --token.start;
                ++token.end;
                coll.add(token);

                // начинаем разделять
                middleToken.start--;
                middleToken.posInc = 0;
                coll.add(middleToken);
                return;
            }
            else
            {
                // перемещаем разделитель в начале
                middleToken.start--;
            }
        }

        // Если последний, пробуем добавить с окончанием, иначе добавляем как есть
        if (nextToken == null && addSingleCharEnding(coll, middleToken, coll.parentToken))
            return;
        else
            coll.add(middleToken);
    }

    @Override
    public void addEndToken(NestedTokensList coll, FoundToken endToken)
    {
        final char ch = endToken.prevChar();
        if (ch == '.' || ch == ',')
        {
            // делим последовательность, разделитель, постскриптум
            if (hasSingleCharEnding(endToken, coll.parentToken))
            {
                // собираем всю последовательность
                FoundToken token = endToken.clone();
                // Same split as in addMiddleToken, but endToken keeps its own start, so the second
                // token is the bare piece without the separator.
                --token.start;
                ++token.end;
                coll.add(token);

                // начинаем разделять
                endToken.posInc = 0;
                coll.add(endToken);
                return;
            }
            else
            {
                // перемещаем разделитель в начале
                endToken.start--;
            }
        }
        else if (ch == '0' && hasLeadingZeros(coll, endToken))
        {
            // Leading-zero case: the piece shares the previous position, and a one-character piece
            // is not added at all.
            endToken.posInc = 0;
            // добавляем ноль
            if (endToken.length() > 1)
                coll.add(endToken);

            return;
        }

        // одиночный символ
        if (endToken.length() == 1)
        {
            // включаем ведущий разделитель тоже
            if (endToken.start > coll.parentToken.start)
                endToken.start--;

            // A one-character end piece took in the character before it unless it starts the
            // parent, e.g. "5" in "12-5" is added as "-5".
            coll.add(endToken);
            return;
        }

        coll.add(endToken);
    }

    /**
     * Проверяем наличие ведущих нулей перед лексемой
     */
    protected boolean hasLeadingZeros(NestedTokensList coll, FoundToken nextToken)
    {
        // True in two layouts: the list holds one token that starts the parent, ends where
        // nextToken begins and both starts and ends with '0'; or the list is empty, nextToken
        // begins one character after the parent start and the parent starts with '0'.
        if (coll.hasSingleToken())
        {
            final FoundToken last = coll.lastToken();
            if (last.start == coll.parentToken.start
                && last.end == nextToken.start)
            {
                final char fc = last.firstChar();
                final char ec = last.endChar();

                // оба числа ноль
                if (fc == '0' && ec == '0')
                    return true;
            }
        }
        else if (coll.isEmpty() && coll.parentToken.start == nextToken.start - 1)
        {
            // последний отделен от первого точно одним символом
            return coll.parentToken.firstChar() == '0';
        }

        return false;
    }

    /**
     * Проверяем скриптум
     */
    private boolean hasSingleCharEnding(FoundToken token, FoundToken parentToken)
    {
        // только последний символ
        if (parentToken.end - token.end == 1)
        {
            // Example: parent "15%" (start 0, end 3) and token "15" (end 2): the gap is 1 and the
            // last character is '%', so true; a gap of 2 or a parent ending in a digit gives
            // false.
            char ch = parentToken.endChar();
            return ch == 'E' || ch == 'e' || ch == '%';
        }

        return false;
    }

    /**
     * Включаем разделитель в конце
     */
    private boolean addSingleCharEnding(NestedTokensList coll, FoundToken lastToken, FoundToken parentToken)
    {
        if (!hasSingleCharEnding(lastToken, parentToken))
            return false;

        // The clone gains the ending ("15" becomes "15%") and is added first; the bare piece then
        // follows at posInc 0, except when it is one character long and the list holds only the
        // clone.
        FoundToken token = lastToken.clone();
        // включаем его в конец
        ++token.end;
        coll.add(token);

        // если этот одиночный символ
        // не добавляем, точно так же
        if (coll.hasSingleToken() && lastToken.length() == 1)
            return true;

        // добавляем саму лексему в той же позиции
        lastToken.posInc = 0;
        coll.add(lastToken);
        return true;
    }
}
