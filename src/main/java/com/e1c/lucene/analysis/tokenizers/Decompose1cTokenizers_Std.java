/*
 * Decomposition setup in which indexing and queries both split words, numbers, GUIDs and codes.
 * Each type has its own appender, with OnlyNestedTokensAppender for GUIDs. Query configs set
 * forQuery(true) and leave the group size to the builder's default, while indexing configs use the
 * configured default, 8 unless given.
 */
package com.e1c.lucene.analysis.tokenizers;

import static com.e1c.lucene.analysis.tokenizers.FoundToken.Type.*;

import com.e1c.lucene.analysis.tokenizers.appenders.NestedTokensOfCodeAppender;
import com.e1c.lucene.analysis.tokenizers.appenders.NestedTokensOfNumberAppender;
import com.e1c.lucene.analysis.tokenizers.appenders.NestedTokensOfWordAppender;
import com.e1c.lucene.analysis.tokenizers.appenders.OnlyNestedTokensAppender;
import com.e1c.meta.IsFactory;

@IsFactory
public class Decompose1cTokenizers_Std extends Decompose1cTokenizers_Abstract {

	public Decompose1cTokenizers_Std(int defaultMaxNestedTokensInGroup) {
		super(defaultMaxNestedTokensInGroup);
	}
	
	public Decompose1cTokenizers_Std() {
		// Defaults to 8 nested tokens per group.
		this(8);
	}
	
	@Override
	protected NestedTokensConfig[] newAllNestedTokensConfigsForIndexing() {
		// The argument order sets the order of slots in the resulting array.
		return newNestedTokensConfigs(this::newNestedTokensConfigForIndexing, 
				Word,
				Number,
				Guid,
				Code);
	}

	@Override
	protected NestedTokensConfig[] newAllNestedTokensConfigsForQuery() {
		// The same four types as indexing, built with query settings.
		return newNestedTokensConfigs(this::newNestedTokensConfigForQuery, 
				Word,
				Number,
				Guid,
				Code);
	}
	

	protected NestedTokensConfig.Builder newNestedTokensConfigForIndexing(int tokenType) {
		switch(tokenType){
			case Guid:
				// A limit of 36 lets CustomTokenizer split GUIDs of 36 characters or fewer.
				return NestedTokensConfig.builder(Decompose1cTokenizers.guidPartScannerFactory())
					.tokenType(Guid)
					.maxLengthToSplit(36)
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokensAppender(OnlyNestedTokensAppender.Instance);
			case Word:
				// Words up to 512 characters may be split; longer ones pass through whole.
				return NestedTokensConfig.builder(Decompose1cTokenizers.wordPartScannerFactory())
					.tokenType(Word)
					.maxLengthToSplit(512)
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokensAppender(NestedTokensOfWordAppender.Instance);
			case Number:
				// Numbers and codes share a 256-character limit.
				return NestedTokensConfig.builder(Decompose1cTokenizers.numberPartScannerFactory())
					.tokenType(Number)
					.maxLengthToSplit(256)
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokensAppender(NestedTokensOfNumberAppender.Instance);
			case Code:
				return NestedTokensConfig.builder(Decompose1cTokenizers.codePartScannerFactory())
					.tokenType(Code)
					.maxLengthToSplit(256)
					.maxNestedTokensInGroup(defaultMaxNestedTokensInGroup)
					.tokensAppender(NestedTokensOfCodeAppender.Instance);
		}
		// Types without a case get a null builder and so no config slot.
		return null;
	}	
	
	protected NestedTokensConfig.Builder newNestedTokensConfigForQuery(int tokenType) {
		switch(tokenType){
			case Guid:
				// Unlike indexing, sets no group size, so the builder's default applies.
				return NestedTokensConfig.builder(Decompose1cTokenizers.guidPartScannerFactory())
					.tokenType(Guid)
					.maxLengthToSplit(36)
					.tokensAppender(OnlyNestedTokensAppender.Instance)
					.forQuery(true);
			case Word:
				return NestedTokensConfig.builder(Decompose1cTokenizers.wordPartScannerFactory())
					.tokenType(Word)
					.maxLengthToSplit(512)
					.tokensAppender(NestedTokensOfWordAppender.Instance)
					.forQuery(true);
			case Number:
				return NestedTokensConfig.builder(Decompose1cTokenizers.numberPartScannerFactory())
					.tokenType(Number)
					.maxLengthToSplit(256)
					.tokensAppender(NestedTokensOfNumberAppender.Instance)
					.forQuery(true);	
			case Code:
				return NestedTokensConfig.builder(Decompose1cTokenizers.codePartScannerFactory())
					.tokenType(Code)
					.maxLengthToSplit(256)
					.tokensAppender(NestedTokensOfCodeAppender.Instance)
					.forQuery(true);
		}
		// Types without a case get a null builder and so no config slot.
		return null;
	}

}
