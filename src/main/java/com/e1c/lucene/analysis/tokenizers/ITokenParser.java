package com.e1c.lucene.analysis.tokenizers;

@FunctionalInterface
public interface ITokenParser {
	/**
	 * Parses a start/end range of a sequence into a token; it may throw any exception.
	 */
	FoundToken parse(CharSequence seq, int start, int end) throws Exception;
}
