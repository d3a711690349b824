/*
 * Declares a stateless strategy for decomposing a token. decideToDecompose is checked before a
 * list is built, and the other callbacks prepare tokens and add start, middle and end parts while
 * a NestedTokensList is filled.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.Nullable;
import com.e1c.meta.Stateless;

@Stateless
public interface INestedTokensAppender {

	void addStartToken(NestedTokensList list, FoundToken token,
			@Nullable FoundToken source_token);

	void addMiddleToken(NestedTokensList list, FoundToken token,
			@Nullable FoundToken source_token);

	void addEndToken(NestedTokensList list, FoundToken token);

	boolean prepareToken(FoundToken token, NestedTokensList list);

	boolean decideToDecompose(FoundToken token);

	boolean startFillingList(NestedTokensList list, FoundToken foundToken);

	void endFillingList(NestedTokensList list);
}
