/*
 * Holds the immutable settings for nested-token splitting: a scanner factory, a split length
 * limit, a token type, an appender, a query flag, a per-group cap and a list factory. The
 * constructor throws NullPointerException for a null scanner factory, appender or list factory.
 * The usual way in is builder(factory) or copy(), then chained setters, then build(), which calls
 * the constructor. Builder defaults are a split limit of 1024, token type 65536, the suffix
 * appender singleton, forQuery false, 8 tokens per group and NestedTokensList::new.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.lucene.analysis.tokenizers.appenders.SuffixNestedTokensAppender;
import com.e1c.meta.Dto;

import java.util.Objects;

@Dto
public final class  NestedTokensConfig
{
	public final ITokenScannerFactory scannerFactory;
	public final int maxLengthToSplit;
	public final boolean forQuery;
	public final int maxNestedTokensInGroup;
	public final INestedTokensAppender tokensAppender;
	public final INestedTokensListFactory listFactory;
	public final int tokenType;
	
	public NestedTokensConfig(
			ITokenScannerFactory scanner, 
			int maxLengthToSplit,
			int tokenType, 
			INestedTokensAppender tokensAppender,
			boolean forQuery, 
			int maxNestedTokensInGroup,
			INestedTokensListFactory listFactory)
	{
		scannerFactory = Objects.requireNonNull(scanner);
		this.maxLengthToSplit = maxLengthToSplit;
		this.tokensAppender = Objects.requireNonNull(tokensAppender);
		this.tokenType = tokenType;
		this.forQuery = forQuery;
		this.maxNestedTokensInGroup = maxNestedTokensInGroup;
		this.listFactory = Objects.requireNonNull(listFactory);
	}
	
	/**
	 * The factory is not checked here, so a null one fails only when build() reaches the
	 * constructor.
	 */
	public static Builder builder(ITokenScannerFactory factory)
	{
		Builder builder = new Builder();
		builder.scannerFactory = factory;
		return builder;
	}
	
	/**
	 * Returns a builder preloaded with this config's scanner factory, split limit, appender, token
	 * type, query flag, per-group cap and list factory, so a variant can be built by changing only
	 * some settings.
	 */
	public Builder copy()
	{
		Builder builder = new Builder();
		builder.scannerFactory = scannerFactory;
		builder.maxLengthToSplit = maxLengthToSplit;
		builder.tokensAppender = tokensAppender;
		builder.tokenType = tokenType;
		builder.forQuery = forQuery;
		builder.maxNestedTokensInGroup = maxNestedTokensInGroup;
		builder.listFactory = listFactory;
		return builder;
	}
	
	public static class Builder
	{
		protected ITokenScannerFactory scannerFactory;
		protected int maxLengthToSplit = 1024;
		protected int tokenType = 65536;
		protected INestedTokensAppender tokensAppender = SuffixNestedTokensAppender.Instance;
		protected boolean forQuery = false;
		protected int maxNestedTokensInGroup = 8;
		protected INestedTokensListFactory listFactory = NestedTokensList::new;
		
		public Builder maxLengthToSplit(int value)
		{
			this.maxLengthToSplit = value;
			return this;
		}
		
		public Builder forQuery(boolean value)
		{
			this.forQuery = value;
			return this;
		}
		
		/**
		 * Values below 1 throw IllegalArgumentException, and this is the only setter that checks
		 * its argument.
		 */
		public Builder maxNestedTokensInGroup(int value)
		{
			if (value < 1)
				throw new IllegalArgumentException();
			this.maxNestedTokensInGroup = value;
			return this;
		}
		
		public Builder tokenType(int value)
		{
			this.tokenType = value;
			return this;
		}
		
		/**
		 * The appender is accepted as given, so a null one makes build() throw.
		 */
		public Builder tokensAppender(INestedTokensAppender appender)
		{
			this.tokensAppender = appender;
			return this;
		}
		
		public Builder listFactory(INestedTokensListFactory factory)
		{
			this.listFactory = factory;
			return this;
		}
		
		public NestedTokensConfig build()
		{
			return new NestedTokensConfig(
					scannerFactory, 
					maxLengthToSplit, 
					tokenType, 
					tokensAppender, 
					forQuery, 
					maxNestedTokensInGroup,
					listFactory);
		}
	}
}
