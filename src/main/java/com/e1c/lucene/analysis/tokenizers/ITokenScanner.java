/*
 * Source of FoundToken values over a text range. Each call returns the next token; a token of zero
 * length marks the end of the range.
 */
package com.e1c.lucene.analysis.tokenizers;

public interface ITokenScanner
{
	FoundToken nextToken();
}
