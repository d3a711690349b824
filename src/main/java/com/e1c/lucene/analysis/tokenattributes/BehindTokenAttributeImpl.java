/*
 * Default implementation of BehindTokenAttribute, found by Lucene's attribute factory by name.
 */
package com.e1c.lucene.analysis.tokenattributes;

import org.apache.lucene.util.AttributeImpl;
import org.apache.lucene.util.AttributeReflector;

/**
 * Holds the previous token's start and end, both -1 until set or after clear.
 */
public class BehindTokenAttributeImpl extends AttributeImpl implements BehindTokenAttribute
{
	/**
	 * -1 cannot be a real offset, so it marks the absence of a previous token.
	 */
	private int start = -1;
	private int end = -1;

	@Override
	public void setBehindToken(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	@Override
	public void clear()
	{
		start = -1;
		end = -1;
	}

	/**
	 * The target must implement BehindTokenAttribute or the cast throws.
	 */
	@Override
	public void copyTo(AttributeImpl target)
	{
		((BehindTokenAttribute) target).setBehindToken(start, end);
	}

	@Override
	public void reflectWith(AttributeReflector reflector)
	{
		// The bounds are read out only here and in copyTo.
		reflector.reflect(BehindTokenAttribute.class, "startBehindToken", start);
		reflector.reflect(BehindTokenAttribute.class, "endBehindToken", end);
	}
}
