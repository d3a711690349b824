/*
 * One fragment of a found document shown in search results. textPiece is the (marked-up) text
 * holding the fragment, which lies at fragStart..fragEnd inside it; absPosition is where the
 * fragment starts in the original document text (-1 when not known). It may carry the highlighted
 * tokens, whether it comes from the presentable part of the text, and the name of a reference
 * found next to it. Built with Builder, or with ofSimple for plain text.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Immutable;

import java.util.ArrayList;
import java.util.List;

@Immutable
public final class FtsFoundFragment {

	public final String textPiece;
	public final int fragStart;
	public final int fragEnd;
	public final int absPosition;
	public final boolean isPresentable;
	public final String[] tokens;
	public final String refName;
	public final boolean refInside;

	private FtsFoundFragment(Builder b) {
		this.textPiece = b.textPiece;
		this.fragStart = b.fragStart;
		this.fragEnd = b.fragEnd;
		this.absPosition = b.absPosition;
		this.isPresentable = b.isPresentable;
		this.tokens = b.tokens.toArray(new String[0]);
		this.refName = b.refName;
		this.refInside = b.refInside;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** A fragment made of the whole given text, with no position, tokens or reference. */
	public static FtsFoundFragment ofSimple(String fragment) {
		Builder b = builder();
		b.setFragment(fragment);
		return b.build();
	}

	public static final class Builder {
		private String textPiece = "";
		private int fragStart;
		private int fragEnd;
		private int absPosition = -1;
		private boolean isPresentable = true;
		private final List<String> tokens = new ArrayList<>();
		private String refName;
		private boolean refInside;

		private Builder() {
		}

		/** Makes the whole text the fragment: textPiece = text, fragStart = 0, fragEnd = length. */
		public void setFragment(CharSequence text) {
			this.textPiece = text.toString();
			this.fragStart = 0;
			this.fragEnd = textPiece.length();
		}

		public void setTextPiece(CharSequence textPiece) {
			this.textPiece = textPiece.toString();
		}

		public String getTextPiece() {
			return textPiece;
		}

		public void setFragStart(int fragStart) {
			this.fragStart = fragStart;
		}

		public int getFragStart() {
			return fragStart;
		}

		public void setFragEnd(int fragEnd) {
			this.fragEnd = fragEnd;
		}

		public int getFragEnd() {
			return fragEnd;
		}

		public void setAbsPosition(int absPosition) {
			this.absPosition = absPosition;
		}

		public void setIsPresentable(boolean isPresentable) {
			this.isPresentable = isPresentable;
		}

		public void addToken(String token) {
			tokens.add(token);
		}

		public void setRefName(String refName) {
			this.refName = refName;
		}

		public void setRefInside(boolean refInside) {
			this.refInside = refInside;
		}

		public FtsFoundFragment build() {
			return new FtsFoundFragment(this);
		}
	}
}
