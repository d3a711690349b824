/*
 * Immutable pair of a text and a delimiter index into it.
 */
package com.e1c.lucene.text.api;

public class PresentableTextPart {

	public final String text;
	public final int iDelimiter;

	public PresentableTextPart(String text, int iDelimiter) {
		super();
		this.text = text;
		this.iDelimiter = iDelimiter;
	}

	/**
	 * Throws NullPointerException when the part was built with null text.
	 */
	public final  boolean isEmpty(){
		return text.isEmpty();
	}

}
