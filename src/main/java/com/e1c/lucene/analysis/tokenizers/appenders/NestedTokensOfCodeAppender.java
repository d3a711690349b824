/*
 * Code-oriented appender, with a shared instance, that limits decomposition by the parent's
 * length. Parents shorter than 3 are never decomposed, those longer than 3 always are, and for
 * exactly 3 the character classes decide.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;

/**
 * Добавляет к идентификаторам, слогам буктым и т.д. составляющие части по правилу биграммы, разбивку по разделителям
 */
public final class NestedTokensOfCodeAppender extends GoInDeepAndTakeBigramNestedTokensAppender
{
	public final static NestedTokensOfCodeAppender Instance = new NestedTokensOfCodeAppender();
	
	@Override
	public boolean decideToDecompose(FoundToken parentToken)
	{
		int len = parentToken.length();
		if (len < 3)
			return false;
		
		if (len > 3)
			return true;
		
		// A middle '_' or '.' keeps the token whole. For example, "a1b", "1a2" and "a-b" stay
		// whole, while "11b", "-1b" and "1ab" are split.
		char ch1 = parentToken.charAt(1);
		if (ch1 == '_' || ch1 == '.')
			return false;
		if (Character.isDigit(ch1))
		{
			char ch0 = parentToken.charAt(0);
			if (Character.isDigit(ch0))
				return true;
			char ch2 = parentToken.charAt(2);
			if (Character.isDigit(ch2))
				return true;
			return !Character.isLetter(ch0);
		}
		if (Character.isLetter(ch1))
		{
			char ch0 = parentToken.charAt(0);
			if (Character.isLetter(ch0))
				return true;
			char ch2 = parentToken.charAt(2);
			if (Character.isLetter(ch2))
				return true;
			return !Character.isDigit(ch0);
		}
		
		return false;
	}
}
