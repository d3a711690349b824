/*
 * Scans with an ITokenParser using the same cursor rule, where a returned token of negative length
 * means skip that many chars. Any exception from the parser is rethrown unchecked through
 * UncheckedError.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.base.exception.UncheckedError;

public class TokenScanner implements ITokenScanner
{
	protected ITokenParser parser;
	protected CharSequence text;
	protected int start;
	protected int end;
	protected int cur;
	
	public TokenScanner(ITokenParser parser, CharSequence text, int start, int end)
    {
		this.parser = parser;
		this.text = text;
		this.start = start;
		this.end = end;
		this.cur = start;
    }
	
	@Override
	public FoundToken nextToken()
	{
		FoundToken token;
		int len = 0;
		try
		{
			token = parser.parse(text, cur, end);
			len = token.length();
			while (len < 0)
			{
				cur += -len;
				token = parser.parse(text, cur, end);
				len = token.length();
			}
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		
		// The last token is returned even when its length is zero, and then cur stays where it is.
		cur += len;
		return token;
	}
}
