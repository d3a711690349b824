/*
 * Adds the compiled regex to a group and type pair, so the group picks which part of each match
 * becomes a token of that type.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.Dto;

import java.util.regex.Pattern;

@Dto
public class TokenPattern extends PatternGroupWithType
{
	public final Pattern pattern;

	public TokenPattern(Pattern pattern, int group, int type)
	{
		super(group, type);
		this.pattern = pattern;
	}
}
