/*
 * Marker for tokenizers that fill AheadTokenAttribute, so CustomAnalyzer can pick the stop filter
 * that reads the next token's bounds from it.
 */
package com.e1c.lucene.analysis.tokenattributes;

public interface AheadTokenAttributeSupport
{
}
