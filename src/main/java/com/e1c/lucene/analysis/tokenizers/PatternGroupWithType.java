/*
 * Pairs a regex capturing-group number with the token type given to the text that group matches.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.Dto;

@Dto
public class PatternGroupWithType
{
	public final int group;
	public final int type;

	public PatternGroupWithType(int group, int type)
	{
		this.group = group;
		this.type = type;
	}
}
