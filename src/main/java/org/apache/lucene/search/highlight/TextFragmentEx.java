/*
 * A fragment found by HighlighterEx. All fragments of one call share the marked-up text of the
 * analyzed part of the document; a fragment knows its range there (textStartPos..textEndPos), its
 * range in the original text, and where its highlighted tokens lie in the marked-up text (each
 * span runs from the open tag to the end of the close tag).
 */
package org.apache.lucene.search.highlight;

import java.util.function.Consumer;

import org.apache.lucene.util.IntsRefBuilder;

public class TextFragmentEx extends TextFragment {

	int originalStart;
	int originalEnd;
	/** Start and end of each marked-up token in the marked-up text, in pairs. */
	final IntsRefBuilder tokenSpans = new IntsRefBuilder();

	TextFragmentEx(CharSequence markedUpText, int textStartPos, int originalStart, int fragNum) {
		super(markedUpText, textStartPos, fragNum);
		this.originalStart = originalStart;
	}

	void addTokenSpan(int start, int end) {
		tokenSpans.append(start);
		tokenSpans.append(end);
	}

	/** Appends the following fragment: ranges are extended, tokens added, the best score kept. */
	void mergeEx(TextFragmentEx next) {
		merge(next);
		originalEnd = next.originalEnd;
		for (int i = 0; i < next.tokenSpans.length(); i++)
			tokenSpans.append(next.tokenSpans.intAt(i));
	}

	public int getOriginalStart() {
		return originalStart;
	}

	public int getOriginalEnd() {
		return originalEnd;
	}

	/** The marked-up text of the analyzed part of the document, shared by all fragments of a call. */
	public CharSequence getMarkedUpTextPart() {
		return markedUpText;
	}

	public int getStartPosInMarkedUpText() {
		return textStartPos;
	}

	public int getEndPosInMarkedUpText() {
		return textEndPos;
	}

	public int getMarkedUpTokenCount() {
		return tokenSpans.length() / 2;
	}

	/** Gives each marked-up token without its tags, whose lengths are given. */
	public void forAllTokens(int openTagLen, int closeTagLen, Consumer<String> consumer) {
		for (int i = 0; i < tokenSpans.length(); i += 2) {
			int start = tokenSpans.intAt(i) + openTagLen;
			int end = tokenSpans.intAt(i + 1) - closeTagLen;
			consumer.accept(markedUpText.subSequence(start, Math.max(start, end)).toString());
		}
	}

	/**
	 * Splits the fragment at the first delimiter inside it: the first part ends before the delimiter
	 * and the second starts after it. Returns the two parts, or only this fragment when the delimiter
	 * is not inside it or one part would be empty.
	 */
	public TextFragmentEx[] tryToSplit(String delimiter, String originalText) {
		int len = delimiter.length();
		int iOrig = originalText.indexOf(delimiter, originalStart);
		String marked = markedUpText.toString();
		int iMarked = marked.indexOf(delimiter, textStartPos);
		if (len == 0 || iOrig < 0 || iMarked < 0 || iOrig + len > originalEnd || iMarked + len > textEndPos
				|| iOrig == originalStart || iOrig + len == originalEnd)
			return new TextFragmentEx[] { this };

		TextFragmentEx first = new TextFragmentEx(markedUpText, textStartPos, originalStart, fragNum);
		first.textEndPos = iMarked;
		first.originalEnd = iOrig;
		first.score = score;
		TextFragmentEx second = new TextFragmentEx(markedUpText, iMarked + len, iOrig + len, fragNum);
		second.textEndPos = textEndPos;
		second.originalEnd = originalEnd;
		second.score = score;
		for (int i = 0; i < tokenSpans.length(); i += 2) {
			int start = tokenSpans.intAt(i);
			int end = tokenSpans.intAt(i + 1);
			if (start < iMarked)
				first.addTokenSpan(start, end);
			else if (start >= iMarked + len)
				second.addTokenSpan(start, end);
		}
		return new TextFragmentEx[] { first, second };
	}
}
