/*
 * Bounds of the token that follows the current one, in the tokenizer's text. After clear, when
 * there is no next token, the start is Integer.MAX_VALUE.
 */
package com.e1c.lucene.analysis.tokenattributes;

import org.apache.lucene.util.Attribute;

public interface AheadTokenAttribute extends Attribute
{
	void setAheadToken(int start, int end);

	int startAheadToken();
}
