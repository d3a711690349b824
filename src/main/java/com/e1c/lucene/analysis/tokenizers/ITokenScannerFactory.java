/*
 * Creates a scanner over the chars start..end of an input, so one configuration can scan many
 * texts and sub-ranges of them.
 */
package com.e1c.lucene.analysis.tokenizers;

public interface ITokenScannerFactory
{
	ITokenScanner createTokenScanner(CharSequence input, int start, int end);
}
