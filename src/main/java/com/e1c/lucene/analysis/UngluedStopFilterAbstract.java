/*
 * Keeps a stop word that touches or overlaps a neighbouring token instead of dropping it. accept
 * checks, in order, whether the token is a keyword, then whether isTokenGlued finds it joined to
 * the next or previous token, and only then applies the plain stop-word test. Subclasses supply
 * the start offset of the next token.
 */
package com.e1c.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

public abstract class UngluedStopFilterAbstract extends SimpleStopFilter {

	protected final OffsetAttribute offsetAtt = addAttribute(
			OffsetAttribute.class);

	/**
	 * End offset of the last token that reached isTokenGlued, or -1 before the first; keyword
	 * tokens return early in accept and leave it unchanged.
	 */
	protected int endPrevToken = -1;

	/**
	 * Создает фильтр для набора <code>stopWords</code>.
	 */
	public UngluedStopFilterAbstract(TokenStream in, CharArraySet stopWords) {
		super(in, stopWords);
	}

	@Override
	protected boolean accept() throws IOException {
		if (keywordAttr.isKeyword()) {
			return true;
		}

		if (isTokenGlued()) {
			return true;
		}

		return tokenIsNotStopWord();
	}

	/**
	 * prevEnd must be read before endPrevToken is overwritten; otherwise the overlap test would
	 * compare the token with its own end.
	 */
	protected boolean isTokenGlued() {
		int nextStart = getStartOfNextToken();
		int prevEnd = endPrevToken;
		endPrevToken = offsetAtt.endOffset();

		//Если текущий указатель стоп-слова вплотную
		//прилегает к указателем следующего слова сохраним это стоп-слово
		if (endPrevToken == nextStart) {
			// Example: a token ending at offset 5 followed by one starting at 5 leaves no gap, so
			// the stop word is kept.
			return true;
		}

		//Если текущий указатель стоп-слова вышел за
		//указатель следующего слова, значит слова склеились и мы его сохраняем
		if (endPrevToken > nextStart && nextStart >= 0) {
			// A negative next start switches this test off, and Integer.MAX_VALUE, returned when
			// there is no next token, never satisfies it.
			return true;
		}

		//Это нужно чтобы отловить и поправить такую
		//ситуацию: '_Я_ могу', '_Я_' - stopword
		//так как стартовая лемма стоп-слова лежит раньше чем
		//закрывающая лемма предыдущего слова
		if (offsetAtt.startOffset() <= prevEnd) { // Не удалится _Я_
			// prevEnd is -1 for the first token, so this never fires there; with a previous end of
			// 4 and a current start of 3 the tokens overlap and the word is kept.
			return true;
		}

		return false;
	}

	/**
	 * Must return the start offset of the token after the current one; a negative value or
	 * Integer.MAX_VALUE leaves only the previous-token test to decide.
	 */
	protected abstract int getStartOfNextToken();

	@Override
	public void reset() throws IOException {
		// Restores the before-first-token state so a reused filter starts fresh.
		endPrevToken = -1;
		super.reset();
	}

}
