/*
 * Default implementation of AheadTokenAttribute, found by Lucene's attribute factory by name.
 */
package com.e1c.lucene.analysis.tokenattributes;

import org.apache.lucene.util.AttributeImpl;
import org.apache.lucene.util.AttributeReflector;

/**
 * Holds the next token's start and end, both Integer.MAX_VALUE until set or after clear.
 */
public class AheadTokenAttributeImpl extends AttributeImpl implements AheadTokenAttribute
{
	/**
	 * MAX_VALUE as start means no token follows, and it is greater than any real offset.
	 */
	private int start = Integer.MAX_VALUE;
	private int end = Integer.MAX_VALUE;

	@Override
	public void setAheadToken(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	@Override
	public int startAheadToken()
	{
		return start;
	}

	@Override
	public void clear()
	{
		start = Integer.MAX_VALUE;
		end = Integer.MAX_VALUE;
	}

	/**
	 * The target must implement AheadTokenAttribute or the cast throws.
	 */
	@Override
	public void copyTo(AttributeImpl target)
	{
		((AheadTokenAttribute) target).setAheadToken(start, end);
	}

	@Override
	public void reflectWith(AttributeReflector reflector)
	{
		// The only place besides copyTo that exposes end.
		reflector.reflect(AheadTokenAttribute.class, "startAheadToken", start);
		reflector.reflect(AheadTokenAttribute.class, "endAheadToken", end);
	}
}
