package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.IsFactory;

@IsFactory
@FunctionalInterface
public interface INestedTokensListFactory {
	/**
	 * Builds the nested list for a parent token from its config; CustomTokenizer then fills it.
	 */
	NestedTokensList createList(FoundToken foundToken, NestedTokensConfig config);
}
