/*
 * Decomposition setup in which indexing splits words, numbers, GUIDs and codes, while queries
 * split only GUIDs. The default group size is 8. For indexing, Word and Code leave the appender to
 * the builder default, and Number uses the suffix appender.
 */
package com.e1c.lucene.analysis.tokenizers;

import static com.e1c.lucene.analysis.tokenizers.FoundToken.Type.*;

import com.e1c.lucene.analysis.tokenizers.appenders.OnlyNestedTokensAppender;
import com.e1c.lucene.analysis.tokenizers.appenders.SuffixNestedTokensOfNumberAppender;

public class Decompose1cTokenizers_BySuffixes extends Decompose1cTokenizers_Abstract {

	public Decompose1cTokenizers_BySuffixes(int defaultMaxNestedTokensInGroup) {
		super(defaultMaxNestedTokensInGroup);
	}
	
	public Decompose1cTokenizers_BySuffixes() {
		// Defaults to 8 nested tokens per group.
		this(8);
	}

	@Override
	protected NestedTokensConfig[] newAllNestedTokensConfigsForIndexing() {
		return newNestedTokensConfigs(this::newNestedTokensConfigForIndexing, 
				Word,
				Number,
				Guid,
				Code);
	}

	@Override
	protected NestedTokensConfig[] newAllNestedTokensConfigsForQuery() {
		return newNestedTokensConfigs(this::newNestedTokensConfigForQuery, 
				Guid);
	}

	protected NestedTokensConfig.Builder newNestedTokensConfigForIndexing(int tokenType) {
		switch(tokenType){
			case Guid:
				// A limit of 36 lets CustomTokenizer split GUIDs of 36 characters or fewer; longer
				// ones stay whole.
				return NestedTokensConfig.builder(Decompose1cTokenizers.guidPartScannerFactory())
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokenType(Guid)
					.maxLengthToSplit(36)
					.tokensAppender(OnlyNestedTokensAppender.Instance);
			case Word:
				// No appender is set, so the builder's default applies.
				return NestedTokensConfig.builder(Decompose1cTokenizers.wordPartScannerFactory())
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokenType(Word)
					.maxLengthToSplit(512);
			case Number:
				return NestedTokensConfig.builder(Decompose1cTokenizers.numberPartScannerFactory())
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokenType(Number)
					.maxLengthToSplit(256)
					.tokensAppender(SuffixNestedTokensOfNumberAppender.Instance);
			case Code:
				return NestedTokensConfig.builder(Decompose1cTokenizers.codePartScannerFactory())
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokenType(Code)
					.maxLengthToSplit(256);
		}
		// Types without a case get a null builder and so no config slot.
		return null;
	}	
	
	protected NestedTokensConfig.Builder newNestedTokensConfigForQuery(int tokenType) {
		switch(tokenType){
			case Guid:
				// Sets no group size, so the builder's default applies.
				return NestedTokensConfig.builder(Decompose1cTokenizers.guidPartScannerFactory())
					.tokenType(Guid)
					.maxLengthToSplit(36)
					.tokensAppender(OnlyNestedTokensAppender.Instance);
				
		}
		return null;
	}

}
