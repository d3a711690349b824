/*
 * Supplies default appender hooks and the helpers the appenders share. These are separator tests,
 * stretching one-char tokens backward and forward, merging adjacent tokens into bigrams, and a
 * one-level descent into long tokens. Helpers work on offsets inside the parent token held by the
 * NestedTokensList. extendToPrevSeparator and addTokenWithNextExtension add clones, while
 * lengthenForward changes the token it is given. A separator is any char that is not a letter or
 * digit. The char-pair split rule returns false here, so unless a subclass overrides it, touching
 * tokens always merge.
 */
package com.e1c.lucene.analysis.tokenizers.appenders;

import com.e1c.lucene.analysis.tokenizers.FoundToken;
import com.e1c.lucene.analysis.tokenizers.INestedTokensAppender;
import com.e1c.lucene.analysis.tokenizers.NestedTokensList;
import com.e1c.meta.Nullable;

public abstract class NestedTokensAppenderAbstract implements INestedTokensAppender
{
	@Override
	public boolean decideToDecompose(FoundToken parentToken)
	{
		return true;
	}
	
	@Override
	public boolean prepareToken(FoundToken token, NestedTokensList context)
	{
		token.posInc = 0;
		token.setKeyword(context.parentToken);
		return true;
	}
	
	@Override
	public boolean startFillingList(NestedTokensList out, FoundToken firstToken)
	{
		return true;
	}
	
	@Override
	public void endFillingList(NestedTokensList out)
	{
	}
	
	/**
	 * Делает попытку расширить переданный токен добавив пробельные символы от родительского токена.<br>
	 * Это необходимо когда объединяемые токены по логике отделены друг от друга пробельными (не важными) символами
	 * 
	 * @param curToken Токен для добавления в список (возможно расширенный)
	 */
	protected final FoundToken extendToPrevSeparator(NestedTokensList out, FoundToken curToken, FoundToken parentToken)
	{
		// Tokens longer than one char are never extended, and null means the caller keeps the
		// token as is.
		if (curToken.length() > 1)
			return null;
		
		if (out.isEmpty() && curToken.start > parentToken.start)
		{
			curToken = curToken.clone();
			curToken.start = parentToken.start;
			return curToken;
		}
		
		FoundToken prevToken = out.lastToken();
		// If there is a gap before this token and a separator on either side of it, the copy
		// starts at the previous end: prev [0,3) and cur [5,6) give [3,6).
		if (prevToken.end < curToken.start)
		{
			if (isSeparator(curToken.prevChar()) || isSeparator(prevToken.nextChar()))
			{
				curToken = curToken.clone();
				curToken.start = prevToken.end;
				return curToken;
			}
		}
		else if (prevToken.start < curToken.start - 1 && isSeparator(curToken.prevChar()))
		{
			curToken = curToken.clone();
			--curToken.start;
			return curToken;
		}
		// A token at the parent's second char, after a leading separator, is widened to the parent
		// start unless the previous token already spans exactly from the parent start to this
		// token's end.
		if (curToken.start - parentToken.start == 1 && isSeparator(parentToken.firstChar()))
		{
			if (prevToken.end != curToken.end || prevToken.start != parentToken.start)
			{
				curToken = curToken.clone();
				curToken.start = parentToken.start;
				return curToken;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true when the one-char token was widened in place. Across a gap it reaches the next
	 * token's start: cur [5,6) with next [8,12) gives [5,8). When touching or overlapping the next
	 * token, it grows by one char. With no next token, it grows by one char toward the parent end.
	 */
	protected final boolean lengthenForward(FoundToken curToken, FoundToken nextToken, FoundToken parentToken)
	{
		if (curToken.length() > 1)
			return false;
		
		// Тут стоит токен из одного символа
		if (nextToken != null)
		{
			if (curToken.end < nextToken.start)
			{
				curToken.end = nextToken.start;
				return true;
			}
			else if (curToken.end < nextToken.end)
			{
				++curToken.end;
				return true;
			}
		}
		else if (curToken.end < parentToken.end)
		{
			++curToken.end;
			return true;
		}
		
		return false;
	}
	
	protected boolean tryToGoInDeep(NestedTokensList out, FoundToken token)
	{
		if (token.length() <= 3)// Смотреть токен не интересно. Так как можно было бы только разделить его на отдельные символы
			return false;
		if (out.deep() > 0)// Больше 1 раза не будем погружаться в глубь. Это оставим токенайзеру
			return false;
		
		// Tokens whose type index is 4 or 5 are never split further.
		int typeNum = token.typeIndex() + 1;
		if (typeNum == 6)
			return false;
		if (typeNum == 5)
			return false;
		
		// Descends only when a separator sits just before or just after the token inside the
		// parent.
		if (token.start > out.parentToken.start)
		{
			char ch = token.prevChar();
			if (isSeparator(ch))
			{
				out.goInDeep(token);
				return true;
			}
		}
		
		if (token.end < out.parentToken.end)
		{
			char ch = token.nextChar();
			if (isSeparator(ch))
			{
				out.goInDeep(token);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Merges the token with the next token it touches into a bigram copy ending where the next
	 * token ends: [0,3) and [3,6) give [0,6). Returns false if there is no next token, a gap, or a
	 * split is allowed.
	 */
	public final boolean addTokenWithNextExtension(NestedTokensList out, FoundToken curToken, @Nullable FoundToken nextToken)
	{
		if (nextToken == null)
			return false;
		if (curToken.end != nextToken.start)
			return false;
		if (canBeSeparated(curToken, nextToken))
			return false;
		
		// Следующий токен дополним текущим
		FoundToken extToken = curToken.clone();
		extToken.end = nextToken.end;
		// For a stacked token, the bigram takes a new position only if the token is one char and
		// can be split from the previous token. A duplicate of the last token's bounds is skipped,
		// and a longer token is kept as well.
		if (curToken.posInc == 0)
		{
			if (curToken.length() == 1 && canSeparatedFromPrevToken(out, extToken))
			{
				extToken.posInc = 1;
			}
			if (out.isEmpty() || !out.lastToken().sameBounds(extToken))
				out.add(extToken);
			
			if (curToken.length() > 1)
				out.add(curToken);
			
			return true;
		}
		
		// Otherwise a one-char token survives only inside the bigram, while a longer token is
		// stacked on its bigram.
		if (curToken.length() == 1)
		{
			// Если это точка, запятая и т.д.
			extToken.posInc = 1;
			out.add(extToken);
			return true;
		}
		
		extToken.posInc = 1;
		curToken.posInc = 0;
		out.add(extToken);
		out.add(curToken);
		return true;
	}
	
	protected final boolean hasNextSeparator(NestedTokensList out, FoundToken token)
	{
		// A token ending at the parent end, or one char before it, counts as having no separator
		// after it.
		if (out.parentToken.end - token.end <= 1)
			return false;
		
		char ch = token.nextChar();
		return isSeparator(ch);
	}
	
	protected boolean canBeSeparated(FoundToken leftToken, FoundToken rightToken)
	{
		if (leftToken.length() == 1)
			return false;
		if (rightToken.length() == 1)
			return false;
		
		char leftCh = leftToken.endChar();
		char rightCh = rightToken.firstChar();
		return canBeSeparated(leftCh, rightCh);
	}
	
	protected boolean canBeSeparated(char leftCh, char rightCh)
	{
		return false;
	}
	
	/**
	 * Может ли переданный токен быть отдельным токеном. Они находятся близко друг к другу, но отделен не разделителями
	 */
	protected final boolean canSeparatedFromPrevToken(NestedTokensList out, FoundToken curToken)
	{
		// False for an empty list or a token within one char of the parent start, and true when a
		// separator comes before it. Otherwise both tokens must be longer than one char and must
		// touch, have a gap, or overlap by exactly one char. The char pair then decides.
		if (out.isEmpty())
			return false;
		if (curToken.start - out.parentToken.start <= 1)
			return false;
		
		char prevCh = curToken.prevChar();
		if (isSeparator(prevCh))
			return true;
		
		FoundToken last = out.lastToken();
		if (last.length() != 1 && curToken.length() != 1)
		{
			if (last.end != curToken.start)
			{
				if (last.end < curToken.start)
				{
					return canBeSeparated(prevCh, curToken.firstChar());
				}
				else if (last.end - curToken.start == 1)
				{
					return canBeSeparated(prevCh, curToken.firstChar());
				}
				return false;
			}
			return canBeSeparated(prevCh, curToken.firstChar());
		}
		
		return false;
	}
	
	protected boolean isSeparator(FoundToken token)
	{
		// Only single-char tokens can count as separators.
		if (token.length() > 1)
			return false;
		
		return isSeparator(token.firstChar());
	}
	
	protected boolean isSeparator(char ch)
	{
		if (ch == '_' || ch == '.')
			return true;
		
		return !Character.isLetterOrDigit(ch);
	}
}
