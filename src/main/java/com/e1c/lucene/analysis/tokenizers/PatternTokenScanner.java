/*
 * Runs a regex over the input and turns each non-empty span of the main pattern's group into a
 * FoundToken, taking its type from the group and type pairs. When matches run out, it returns an
 * empty token at the end of the last token returned.
 */
package com.e1c.lucene.analysis.tokenizers;

import java.util.Objects;
import java.util.regex.Matcher;

public class PatternTokenScanner implements ITokenScanner
{
	protected final Matcher matcher;
	protected TokenPattern mainPattern;
	protected final PatternGroupWithType[] groupsToType;
	protected CharSequence input;
	protected int lastEnd = 0;
	
	public PatternTokenScanner(CharSequence input, TokenPattern mainPattern, PatternGroupWithType... groupsToType)
    {
        this.mainPattern = Objects.requireNonNull(mainPattern);
        this.matcher = mainPattern.pattern.matcher(input);
		this.input = Objects.requireNonNull(input);
        this.groupsToType = Objects.requireNonNull(groupsToType);
		
		// A negative group passes this check, and a group above the pattern's count fails here
		// rather than on the first match.
		if (mainPattern.group >= 0 && mainPattern.group > this.matcher.groupCount())
			throw new IllegalArgumentException("Invalid group specified: pattern only has: " + matcher.groupCount() + " capturing groups");
    }
	
	@Override
	public FoundToken nextToken()
	{
		// Empty spans are skipped, so one call may consume several matches.
		while (matcher.find())
		{
			int start = matcher.start(mainPattern.group);
			int end = matcher.end(mainPattern.group);
			if (start == end) // Empty match
				continue;
			
			if (start >= 0)
			{
				// Exclude empty groups
				for (PatternGroupWithType gt : groupsToType)
				{
					// Pairs are tried in order: a pair naming the main group wins outright;
					// otherwise the first pair whose group matched exactly the same span sets the
					// type. With no such pair, the main pattern's type is used.
					if (gt.group == mainPattern.group)
					{
						lastEnd = end;
						return new FoundToken(input, start, end, gt.type, 1);
					}
					else
					{
						int s = matcher.start(gt.group);
						if (s >= 0)
						{
							int e = matcher.end(gt.group);
							if (s == start && e == end)
							{
								lastEnd = end;
								return new FoundToken(input, start, end, gt.type, 1);
							}
						}
					}
				}
				lastEnd = end;
				return new FoundToken(input, start, end, mainPattern.type, 1);
			}
		}
		return FoundToken.empty(input, lastEnd);
	}
}
