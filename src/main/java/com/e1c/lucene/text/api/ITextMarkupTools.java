/*
 * Contract for marking up and locating reference names inside fragment text, and for picking a
 * presentable part of a full reference name. The nested stub supplies a ready instance that does
 * no real markup or search.
 */
package com.e1c.lucene.text.api;

import com.e1c.base.text.TextRange;
import com.e1c.base.text.TextSegment;
import com.e1c.meta.ReturnNull;

public interface ITextMarkupTools {

	String markUpReferenceName(String fragmentText, String fragmentTerm);

	/**
	 * May return null; the stub always does.
	 */
	@ReturnNull
	TextRange findReferenceName(StringBuilder result, int fragmentTextBegin, int fragmentTextLen);

	TextSegment findReferenceName(String fullReferenceName, int refNameBeg, int refNameEnd);

	PresentableTextPart trySelectPresentableTextPart(String fulReferenceName);

    interface Stub {
        /**
         * Marks up by plain concatenation of text and term, finds no reference names, and wraps
         * the whole text with delimiter index -1.
         */
        static final ITextMarkupTools Instance = new ITextMarkupTools() {

            @Override
            public String markUpReferenceName(String fragmentText, String fragmentTerm) {
                return fragmentText + fragmentTerm;
            }

            @Override
            public TextRange findReferenceName(StringBuilder builder, int fragmentStart, int fragmentEnd) {
                return null;
            }

            @Override
            public TextSegment findReferenceName(String sb, int fragmentStart, int fragmentEnd) {
                return null;
            }

			@Override
			public PresentableTextPart trySelectPresentableTextPart(String text) {
				return new PresentableTextPart(text, -1);
			}
        };
    }
}
