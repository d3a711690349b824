/*
 * Chooses which parts of a parent token become nested tokens. Adjacent parts merge into bigrams,
 * and single characters are stretched toward their neighbours or dropped. A leading '#' or
 * separator adds extra variants. A long part with a separator beside it is split one level deeper.
 * The start, middle and end hooks get each part, with its successor where one is given, and build
 * on the base class helpers.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;

/**
 * Раскрывает любые слова. Разбивает идентификаторы на составляющие по символу "_" и "." 
 */
public class GoInDeepAndTakeBigramNestedTokensAppender extends NestedTokensAppenderAbstract
{
	@Override
	public boolean prepareToken(FoundToken token, NestedTokensList context)
	{
		// posInc 0 stacks each nested token at the parent's position unless a hook later sets it
		// to 1.
		token.posInc = 0;
		token.setKeyword(context.parentToken);
		// Одиночные разделители не добавляем
		if (isSeparator(token))
			return false;
		
		return true;
	}
	
	@Override
	public boolean startFillingList(NestedTokensList out, FoundToken firstToken)
	{
		char ch = out.parentToken.firstChar();
		// '#' also counts as a separator, so this test must come before the general separator
		// branch.
		if (ch == '#')
		{
			// Вставляем анализ самой метки
			FoundToken hashTag = out.parentToken.clone();
			// Sets the bit of value 2 in the type of the copy of the whole tag.
			hashTag.type |= 2;
			out.add(hashTag);
			
			firstToken.posInc = 0;
			
			// Изменяем первый токен
			if (!hasNextSeparator(out, firstToken))
			{
				// Дополним вырезанную часть
				FoundToken truncated = out.parentToken.clone();
				truncated.posInc = 0;
				// Drops the '#': for parent [0,7), first token [1,4) and a non-separator at 4,
				// this adds [1,7). A first token [1,7) would be skipped as identical.
				truncated.start++;
				if (!truncated.sameBounds(firstToken))
				{
					out.add(truncated);
				}
			}
			return true;
		}
		else if (isSeparator(ch))
		{
			// Only when the first token starts right after the leading separator. The copy
			// [start-1, end) takes the new position and the token itself stacks on it.
			if (out.parentToken.start == firstToken.start - 1)
			{
				// Дополним ведущий разделитель
				FoundToken withSep = firstToken.clone();
				withSep.start--;
				withSep.posInc = 1;
				
				firstToken.posInc = 0;
				out.add(withSep);
			}
		}
		return true;
	}
	
	@Override
	public void addStartToken(NestedTokensList out, FoundToken startToken, FoundToken nextToken)
	{
		if (addTokenWithNextExtension(out, startToken, nextToken))
			return;
		// A one-char part that cannot merge is stretched in place and kept. One that cannot be
		// stretched is dropped by the length check below.
		if (lengthenForward(startToken, nextToken, out.parentToken))
		{
			out.add(startToken);
			return;
		}
		if (startToken.length() == 1)
			return;
		
		out.add(startToken);
		tryToGoInDeep(out, startToken);
	}
	
	@Override
	public void addMiddleToken(NestedTokensList out, FoundToken middleToken, FoundToken nextToken)
	{
		// Если все хорошо и токен можно отделить от предыдущего токена, то сделаем признак перехода на новую позицию
		if (canSeparatedFromPrevToken(out, middleToken))
			middleToken.posInc = 1;
		
		if (addTokenWithNextExtension(out, middleToken, nextToken))
			return;
		
		// With no next token, a one-char part may gain a copy reaching back over the preceding gap
		// or separator, and the original then stacks on it.
		if (nextToken == null)
		{
			// возможно случаи "___не___повезло___", если откусываем часть
			FoundToken copy = extendToPrevSeparator(out, middleToken, out.parentToken);
			if (copy != null)
			{
				middleToken.posInc = 0;
				out.add(copy);
			}
		}
		
		if (lengthenForward(middleToken, nextToken, out.parentToken))
		{
			out.add(middleToken);
			return;
		}
		if (middleToken.length() == 1)
			return;
		
		out.add(middleToken);
		tryToGoInDeep(out, middleToken);
	}
	
	@Override
	public void addEndToken(NestedTokensList out, FoundToken endToken)
	{
		if (canSeparatedFromPrevToken(out, endToken))
		{
			endToken.posInc = 1;
		}
		
		FoundToken copy = extendToPrevSeparator(out, endToken, out.parentToken);
		if (copy != null)
		{
			endToken.posInc = 0;
			out.add(copy);
		}
		
		if (endToken.length() > 1)
		{
			out.add(endToken);
			tryToGoInDeep(out, endToken);
			return;
		}
		
		// A one-char end token is kept only if it can grow to the parent's end: [9,10) in parent
		// [0,12) becomes [9,12).
		if (endToken.end < out.parentToken.end)
		{
			endToken.end = out.parentToken.end;
			out.add(endToken);
		}
	}
}
