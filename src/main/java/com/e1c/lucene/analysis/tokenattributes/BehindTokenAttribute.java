/*
 * Bounds of the token before the current one, in the tokenizer's text; -1 after clear, when there
 * is no previous token.
 */
package com.e1c.lucene.analysis.tokenattributes;

import org.apache.lucene.util.Attribute;

public interface BehindTokenAttribute extends Attribute
{
	void setBehindToken(int start, int end);
}
