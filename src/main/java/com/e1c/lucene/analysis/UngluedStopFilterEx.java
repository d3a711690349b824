/*
 * Stop-word filter that keeps glued stop words, finding the next token's start offset by peeking
 * through a LookAheadTokenFilter input.
 */
package com.e1c.lucene.analysis;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

/**
 * Фильтр УДАЛЯЕТ стоп слова, которые нет возможности фильтровать пока не начнем читать
 * следующие токен(ы).
 */
public class UngluedStopFilterEx extends UngluedStopFilterAbstract {
	
	/**
	 * Kept with its concrete type so lookAhead can be called without a cast.
	 */
	protected final LookAheadTokenFilter lookAhead;

	/**
	 * Создает фильтр для набора <code>stopWords</code>.
	 */
	public UngluedStopFilterEx(LookAheadTokenFilter in, CharArraySet stopWords) {
		super(in, stopWords);
		lookAhead = in;
	}

	@Override
	protected int getStartOfNextToken() {
		OffsetAttribute nextTokenAttr = (OffsetAttribute) lookAhead.lookAhead(OffsetAttribute.class);
		if (nextTokenAttr != null) {
			return nextTokenAttr.startOffset();
		}

		// With no next-token offset available, this value makes both next-token tests fail, so
		// only overlap with the previous token can keep the word.
		return Integer.MAX_VALUE;
	}

}
