/*
 * Base for factories that build indexing and query CustomTokenizers over the same main scanner
 * factory, differing only in their nested configs. Subclasses supply both config arrays through
 * abstract methods, which the constructor calls once.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.IsFactory;

import java.util.Objects;
import java.util.function.Function;

import org.apache.lucene.analysis.Tokenizer;

@IsFactory
public abstract class Decompose1cTokenizers_Abstract {
	
	protected final int defaultMaxNestedTokensInGroup;
	
	protected final NestedTokensConfig[] nestedTokensForIndexing;
	protected final NestedTokensConfig[] nestedTokensForQuery;
	
	protected Decompose1cTokenizers_Abstract(int defaultMaxNestedTokensInGroup) {
		// Set before the abstract builders run, because subclass builders read it while the
		// subclass's own constructor has not yet run.
		this.defaultMaxNestedTokensInGroup = defaultMaxNestedTokensInGroup;
		this.nestedTokensForIndexing = Objects.requireNonNull(this.newAllNestedTokensConfigsForIndexing());
		this.nestedTokensForQuery = Objects.requireNonNull(this.newAllNestedTokensConfigsForQuery());
	}
	
	public final NestedTokensConfig[] getNestedTokensForIndexing() {
		// A shallow copy: callers cannot replace entries in the shared array, but the config
		// objects are the same ones.
		return nestedTokensForIndexing.clone();
	}
	
	public final NestedTokensConfig[] getNestedTokensForQuery() {
		return nestedTokensForQuery.clone();
	}
	
	@IsFactory
	public Tokenizer createIndexingTokenizer(){
		// Each call makes a new tokenizer. It reads the shared array, which CustomTokenizer copies
		// into its own index array.
		return new CustomTokenizer(Decompose1cTokenizers.getTokenScannerFactory(), nestedTokensForIndexing);
	}

	@IsFactory
	public Tokenizer createQueryTokenizer(){
		return new CustomTokenizer(Decompose1cTokenizers.getTokenScannerFactory(), nestedTokensForQuery);
	}
	
	@IsFactory
	public static interface INestedTokensConfigBuilder extends Function<Integer, NestedTokensConfig.Builder>{
	};

	@IsFactory
	protected abstract NestedTokensConfig[] newAllNestedTokensConfigsForIndexing();
	
	@IsFactory
	protected abstract NestedTokensConfig[] newAllNestedTokensConfigsForQuery();
	
	protected final NestedTokensConfig[] newNestedTokensConfigs(INestedTokensConfigBuilder configBuilder, int... tokenTypes){
	
		// Gives one slot per requested type, in argument order. A null builder leaves a null slot,
		// which CustomTokenizer skips. For example, a call with Guid alone yields an array of
		// length 1.
		NestedTokensConfig[]	configs = new NestedTokensConfig[tokenTypes.length];
		
		for (int i = 0; i < tokenTypes.length; i++) {
			NestedTokensConfig.Builder builder = configBuilder.apply(tokenTypes[i]);
			if(builder == null){
				configs[i] = null;
			}else{
				configs[i] = builder.build();	
			}
			
		}
		
		return configs;
	}
}
