/*
 * Highlighter encoder that leaves the text unchanged, for plain-text fragments.
 */
package com.e1c.lucene.text;

import org.apache.lucene.search.highlight.Encoder;

public class NoneEncoder implements Encoder
{
	@Override
	public String encodeText(String originalText)
	{
		return originalText;
	}
}
