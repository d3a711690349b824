package com.e1c.lucene.analysis.tokenizers;

import com.e1c.lucene.analysis.tokenizers.appenders.SuffixNestedTokensAppender;
import com.e1c.meta.Dto;

import java.util.regex.Pattern;

@Dto
public class TokenNestedPattern extends TokenPattern
{
	public final int parentGroup;
	public final int maxLengthToSplit;
	public final int allowedMaxLength;
	public final boolean onlyNestedTokens;
	public final INestedTokensAppender tokensAppender;
	
	public TokenNestedPattern(int parentGroup, Pattern pattern, int group, int type, int maxLengthToSplit, int allowedMaxLength, boolean onlyNestedTokens, INestedTokensAppender tokensAppender)
	{
		super(pattern, group, type);
		this.parentGroup = parentGroup;
		this.maxLengthToSplit = maxLengthToSplit;
		this.allowedMaxLength = allowedMaxLength;
		this.onlyNestedTokens = onlyNestedTokens;
		this.tokensAppender = tokensAppender;
	}
	
	public static class Builder
	{
		protected Pattern pattern;
		protected int parentGroup = 0;
		protected int group = 0;
		protected int type = 196608;
		protected int maxLengthToSplit = 1024;
		protected int allowedMaxLength = 4096;
		protected boolean onlyNestedTokens = false;
		protected INestedTokensAppender tokensAppender = SuffixNestedTokensAppender.Instance;
		
		public Builder maxLengthToSplit(int value)
		{
			this.maxLengthToSplit = value;
			return this;
		}
		
		public Builder parentGroup(int value)
		{
			this.parentGroup = value;
			return this;
		}
		
		public Builder group(int value)
		{
			this.group = value;
			return this;
		}
		
		public Builder type(int value)
		{
			this.type = value;
			return this;
		}
		
		public Builder allowedMaxLength(int value)
		{
			this.allowedMaxLength = value;
			return this;
		}
		
		public Builder pattern(Pattern value)
		{
			this.pattern = value;
			return this;
		}
		
		public Builder onlyNestedTokens(boolean value)
		{
			this.onlyNestedTokens = value;
			return this;
		}
		
		public Builder tokensAppender(INestedTokensAppender value)
		{
			this.tokensAppender = value;
			return this;
		}
		
		public TokenNestedPattern build()
		{
			return new TokenNestedPattern(parentGroup, pattern, group, type, maxLengthToSplit, allowedMaxLength, onlyNestedTokens, tokensAppender);
		}
	}
	
	public static Builder builder()
	{
		return new Builder();
	}
}
