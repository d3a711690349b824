/*
 * Creates the Lucene tokenizer for a field name; CustomAnalyzer calls it once per token stream
 * component and rethrows checked exceptions unchecked.
 */
package com.e1c.lucene.analysis.tokenizers;

import org.apache.lucene.analysis.Tokenizer;

public interface ITokenizerFactory
{
	Tokenizer createTokenizer(String field) throws Exception;
}
