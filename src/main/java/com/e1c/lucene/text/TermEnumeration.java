/*
 * Lazy enumeration of the terms an Analyzer makes from text[start, start + length) for a field.
 * Each AdjustedTerm carries the original span of the text, the analyzed term and the position
 * increment as its step. The token stream is opened at construction and closed once the tokens
 * run out or close is called, whichever comes first.
 */
package com.e1c.lucene.text;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.text.TextSegment;
import com.e1c.fts.api.text.AdjustedTerm;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

public class TermEnumeration implements CloseableEnumeration<AdjustedTerm> {

	protected final String text;
	/**
	 * Offsets from the stream are relative to the analyzed range and are shifted by this start.
	 */
	protected final int start;
	protected TokenStream stream;
	protected final CharTermAttribute termAtt;
	protected final OffsetAttribute offsetAtt;
	protected final PositionIncrementAttribute posIncAtt;
	/**
	 * Term read ahead by hasMoreElements, or null when the next one is not read yet.
	 */
	protected AdjustedTerm next;

	public TermEnumeration(Analyzer analyzer, String text, int start, int length, String field) {
		this.text = text;
		this.start = start;
		int end = Math.min(text.length(), start + length);
		stream = analyzer.tokenStream(field, new StringReader(text.substring(start, end)));
		termAtt = stream.addAttribute(CharTermAttribute.class);
		offsetAtt = stream.addAttribute(OffsetAttribute.class);
		posIncAtt = stream.addAttribute(PositionIncrementAttribute.class);
		try {
			stream.reset();
		}
		catch (IOException e) {
			close();
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean hasMoreElements() {
		if (next != null)
			return true;
		if (stream == null)
			return false;
		try {
			if (!stream.incrementToken()) {
				stream.end();
				close();
				return false;
			}
		}
		catch (IOException e) {
			close();
			throw new UncheckedIOException(e);
		}
		TextSegment original = new TextSegment(text, start + offsetAtt.startOffset(), start + offsetAtt.endOffset());
		next = new AdjustedTerm(original, termAtt.toString(), posIncAtt.getPositionIncrement());
		return true;
	}

	@Override
	public AdjustedTerm nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		AdjustedTerm term = next;
		next = null;
		return term;
	}

	@Override
	public void close() {
		if (stream == null)
			return;
		TokenStream s = stream;
		stream = null;
		try {
			s.close();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
