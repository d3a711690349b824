/*
 * Adapts an ISimpleParser to the scanner interface. Each call parses at the cursor: a negative
 * result skips that many chars, zero means no more tokens, and a positive result is a token of the
 * fixed type.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.base.text.parsers.ISimpleParser;

public class SimpleParserAsTokenScanner implements ITokenScanner
{
	protected ISimpleParser parser;
	protected CharSequence text;
	protected int start;
	protected int end;
	protected int cur;
	protected int type;
	
	public SimpleParserAsTokenScanner(CharSequence text, int start, int end, ISimpleParser parser, int type)
	{
		this.parser = parser;
		this.text = text;
		this.start = start;
		this.end = end;
		this.cur = start;
		this.type = type;
	}
	
	@Override
	public FoundToken nextToken()
	{
		// Пропускаем все не нужное
		int n = parser.parse(text, cur, end);
		while (n < 0)
		{
			// Example: a result of -3 moves cur from 10 to 13 before parsing again.
			cur += -n;
			n = parser.parse(text, cur, end);
		}
		
		// cur is not moved, so later calls return the same empty token.
		if (n == 0)
			return FoundToken.empty(text, cur);
		
		var token = new FoundToken(text, cur, cur + n, this.type, 1);
		cur += n;
		return token;
	}
}
