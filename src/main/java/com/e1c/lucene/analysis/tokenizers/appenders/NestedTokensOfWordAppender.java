package com.e1c.lucene.analysis.tokenizers.appenders;

/**
 * Добавляем или заменяем полученное слово на разбитые лексемы
 */
public final class NestedTokensOfWordAppender
    extends GoInDeepAndTakeBigramNestedTokensAppender
{
    /**
     * Общий обработчик
     */
    public static final NestedTokensOfWordAppender Instance = new NestedTokensOfWordAppender();
}
